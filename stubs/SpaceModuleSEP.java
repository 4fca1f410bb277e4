import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Stand-in for the directory server behind the SEP profile, which is no part of this code. It
 * keeps each block as a file in the profile's blockDirectory under homeDirectory, and answers
 * fetch, store, lock and release. Locks are held per connection, on channel zero.
 */
public class SpaceModuleSEP extends SpaceModuleThread {

	public SpaceModuleSEP() {
	}

	public void run() {

		try {

			if (isStart()) {

				start("");

			} else {

				String text = request.toString();
				Element directive = null;
				String reqno = null;

				try {
					Element root = parse(text);
					reqno = root.getAttribute("reqno");
					directive = firstElement(root, null);
				} catch (SpaceException e) {
					error(500);
					return;
				}

				String name = directive == null ? "" : directive.getTagName();

				if (name.equals("fetch")) {
					fetch(reqno, directive);
				} else if (name.equals("store")) {
					store(reqno, directive, text);
				} else if (name.equals("lock")) {
					lock(reqno, directive.getAttribute("subtree"));
				} else if (name.equals("release")) {
					release(reqno, directive.getAttribute("prevno"));
				} else {
					error(504);
				}

			}

		} catch (SpaceTimeout e) {
			fatal(e);
		} catch (SpaceException e) {
			fatal(e);
		}

	}

	// -- directives

	private void fetch(String reqno, Element fetch) throws SpaceTimeout, SpaceException {

		StringBuffer answers = new StringBuffer();

		File directory = getDirectory();
		Element union = firstElement(fetch, "union");
		String[] names = directory.list();
		if (names == null) {
			names = new String[0];
		}
		Arrays.sort(names);

		for (int i = 0; i < names.length; i++) {
			String block = read(new File(directory, names[i]));
			if (block != null && matches(union, names[i], parse(block))) {
				answers.append(block);
			}
		}

		respond(reqno, "<answers>" + answers.toString() + "</answers>");
	}

	private void lock(String reqno, String subtree) throws SpaceTimeout, SpaceException {

		String holder = getFromChannelZero("lock." + subtree);

		if (holder != null && holder.length() > 0) {
			error(550);
		} else {
			setOnChannelZero("lock." + subtree, reqno);
			setOnChannelZero("release." + reqno, subtree);
			respond(reqno, "");
		}
	}

	private void release(String reqno, String prevno) throws SpaceTimeout, SpaceException {

		String subtree = getFromChannelZero("release." + prevno);

		if (subtree == null || subtree.length() == 0) {
			error(550);
		} else {
			setOnChannelZero("lock." + subtree, "");
			setOnChannelZero("release." + prevno, "");
			respond(reqno, "");
		}
	}

	private void store(String reqno, Element store, String text) throws SpaceTimeout, SpaceException {

		String action = store.getAttribute("action");
		Element block = firstElement(store, "block");
		String name = block == null ? "" : block.getAttribute("name");

		if (name.length() == 0 || name.indexOf(File.separatorChar) != -1) {
			error(553);
			return;
		}

		File file = new File(getDirectory(), name);

		if (action.equals("delete")) {
			if (file.delete()) {
				respond(reqno, "");
			} else {
				error(550);
			}
		} else if ((action.equals("create") && file.exists())
				|| (action.equals("update") && !file.exists())
				|| !(action.equals("create") || action.equals("update") || action.equals("write"))) {
			error(550);
		} else {
			// The block is kept as it came, from its opening tag to its closing tag.
			String stored = text.substring(text.indexOf("<block"), text.lastIndexOf("</block>") + 8);
			try {
				getDirectory().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				out.write(stored.getBytes("UTF-8"));
				out.close();
				respond(reqno, "");
			} catch (IOException e) {
				error(554, e.toString());
			}
		}
	}

	// -- fetch matching

	/**
	 * A union matches when any of its intersects does, an intersect when all its compares do.
	 */
	private boolean matches(Element union, String name, Element block) {

		for (Node i = union == null ? null : union.getFirstChild(); i != null; i = i.getNextSibling()) {
			if (!(i instanceof Element)) {
				continue;
			}
			boolean all = true;
			for (Node c = i.getFirstChild(); c != null && all; c = c.getNextSibling()) {
				if (c instanceof Element) {
					all = compare((Element) c, name, block);
				}
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	private boolean compare(Element compare, String name, Element block) {

		String subtree = compare.getAttribute("subtree");
		if (!name.equals(subtree) && !name.startsWith(subtree + ".")) {
			return false;
		}

		Element path = firstElement(compare, "path");
		Element value = firstElement(compare, "value");
		if (path == null || value == null) {
			return false;
		}

		Element node = block;
		for (Node e = path.getFirstChild(); e != null && node != null; e = e.getNextSibling()) {
			if (e instanceof Element) {
				node = firstElement(node, ((Element) e).getAttribute("property"));
			}
		}
		if (node == null) {
			return false;
		}

		String found = path.hasAttribute("attribute")
				? node.getAttribute(path.getAttribute("attribute")) : node.getTextContent().trim();
		String wanted = value.getTextContent().trim();
		if (compare.getAttribute("caseSensitive").equals("false")) {
			found = found.toLowerCase();
			wanted = wanted.toLowerCase();
		}
		if (compare.getAttribute("operator").equals("contains")) {
			return found.indexOf(wanted) != -1;
		}
		return found.equals(wanted);
	}

	// -- helpers

	private File getDirectory() {

		return new File(config.get("homeDirectory"), profile.get("blockDirectory"));
	}

	/**
	 * The first child element with the tag name, or the first child element when name is null.
	 */
	private static Element firstElement(Element parent, String name) {

		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || n.getNodeName().equals(name))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Element parse(String text) throws SpaceException {

		try {
			return DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(text))).getDocumentElement();
		} catch (Exception e) {
			throw new SpaceException("SpaceModuleSEP: " + e.getMessage());
		}
	}

	private static String read(File file) {

		try {
			FileInputStream in = new FileInputStream(file);
			byte[] bytes = in.readAllBytes();
			in.close();
			return new String(bytes, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	private void respond(String reqno, String content) throws SpaceTimeout, SpaceException {

		respond("<response reqno='" + reqno + "'>" + content + "</response>");
	}

}
