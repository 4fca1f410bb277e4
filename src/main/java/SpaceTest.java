/*
 * Exercises the directory client from the command line against the single host given as the
 * argument. It connects, prints the offered profiles and opens eight channels on one profile, each
 * started without waiting. It then polls one asynchronous query, fires the same query across all
 * channels and waits on every response, including the deferred start responses. It parses one
 * reply with Xerces and idles through fifteen sleepSeconds(60L) calls before one more request and
 * wait. Every path, including the usage message, ends in the finally block, which closes the
 * connection object if it was created.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/** Directory Test Harness. */

public class SpaceTest{

    // --------------------------- Test Harness -------------------------------

    public static void main(String args[]){

        // Directory Object
        SpaceServer space = null;

        // A SpaceTimeout prints only its toString(), while the other three failures print a full
        // stack trace; any of them ends the run early, skipping every later step.
        try{

            // Create Space Connection Object
            space = new SpaceServer();

            // Trace
            space.setTrace(true);

            // Connect
            if(args.length == 1){

                // Set Host
                space.setHost(args[0]);

                // Connection; languages - fr en en-us
                // Profiles Offered By The Server During Connect()
                String profiles[] = space.connect("fr en en-us", true).getProfiles();
                // The profile array comes from the connect() result. An empty array prints nothing
                // and the test carries on to open channels regardless.
                for(int i = 0; i < profiles.length; i++)
                    System.err.println("Profile: " + profiles[i]);

                // Channel - Namespace of interest
                SpaceChannel channel1 = space.getChannel("http://xml.resource.org/profiles/SEP");
                // All eight channels ask for the same profile URI, so the run checks that one
                // connection can hold several channels of one kind at once.
                SpaceChannel channel2 = space.getChannel("http://xml.resource.org/profiles/SEP");
                SpaceChannel channel3 = space.getChannel("http://xml.resource.org/profiles/SEP");
                SpaceChannel channel4 = space.getChannel("http://xml.resource.org/profiles/SEP");
                SpaceChannel channel5 = space.getChannel("http://xml.resource.org/profiles/SEP");
                SpaceChannel channel6 = space.getChannel("http://xml.resource.org/profiles/SEP");
                SpaceChannel channel7 = space.getChannel("http://xml.resource.org/profiles/SEP");
                SpaceChannel channel8 = space.getChannel("http://xml.resource.org/profiles/SEP");

                // Begin (and channel of interest)
                SpaceResponse start1 = channel1.start(false);
                // start(false) hands back a response without blocking. These start responses are
                // not waited on until after all the queries below have been waited on, so requests
                // are issued on channels whose start may not yet be complete.
                SpaceResponse start2 = channel2.start(false);
                SpaceResponse start3 = channel3.start(false);
                SpaceResponse start4 = channel4.start(false);
                SpaceResponse start5 = channel5.start(false);
                SpaceResponse start6 = channel6.start(false);
                SpaceResponse start7 = channel7.start(false);
                SpaceResponse start8 = channel8.start(false);

                // Query
                StringBuffer xml = new StringBuffer();
                xml.append("<fetch>\r\n");
                xml.append("<union>\r\n");
                xml.append("<intersect>\r\n");
                xml.append("<compare subtree='doc.rfc' operator='contains' caseSensitive='false'>\r\n");
                xml.append("<path><element property='email' /></path>\r\n");
                xml.append("<value>asmith@</value>\r\n");
                xml.append("</compare>\r\n");
                xml.append("</intersect>\r\n");
                xml.append("</union>\r\n");
                xml.append("</fetch>\r\n");

                // Asynch Request -- begin immediate processing of the query.
                StringBuffer xml2 = new StringBuffer();
                xml2.append("<fetch>\r\n");
                xml2.append("<union>\r\n");
                xml2.append("<intersect>\r\n");
                xml2.append("<compare subtree='doc.edgar' operator='contains' caseSensitive='false'>\r\n");
                xml2.append("<path><element property='state.of.incorporation' /></path>\r\n");
                xml2.append("<value>IN</value>\r\n");
                xml2.append("</compare>\r\n");
                xml2.append("</intersect>\r\n");
                xml2.append("</union>\r\n");
                xml2.append("</fetch>\r\n");

                // With false the request returns a ticket at once, so isComplete() can be printed
                // before and between the bounded waits that follow.
                SpaceResponse ticket1 = channel3.request(xml2.toString(), false);

                System.err.println("TEST: Query Started"+"......complete: "+ticket1.isComplete());
                // Waits on the server object with a bound rather than on the channel. The
                // print-and-wait pair repeats twelve times so the output shows whether the ticket
                // finishes during the polling.
                space.wait(ticket1, 2000);

                System.err.println("TEST: Query Started"+"......complete: "+ticket1.isComplete());
                space.wait(ticket1, 2000);
                System.err.println("TEST: Query Started"+"......complete: "+ticket1.isComplete());
                space.wait(ticket1, 2000);
                System.err.println("TEST: Query Started"+"......complete: "+ticket1.isComplete());
                space.wait(ticket1, 2000);
                System.err.println("TEST: Query Started"+"......complete: "+ticket1.isComplete());
                space.wait(ticket1, 2000);
                System.err.println("TEST: Query Started"+"......complete: "+ticket1.isComplete());
                space.wait(ticket1, 2000);
                System.err.println("TEST: Query Started"+"......complete: "+ticket1.isComplete());
                space.wait(ticket1, 2000);
                System.err.println("TEST: Query Started"+"......complete: "+ticket1.isComplete());
                space.wait(ticket1, 2000);
                System.err.println("TEST: Query Started"+"......complete: "+ticket1.isComplete());
                space.wait(ticket1, 2000);
                System.err.println("TEST: Query Started"+"......complete: "+ticket1.isComplete());
                space.wait(ticket1, 2000);
                System.err.println("TEST: Query Started"+"......complete: "+ticket1.isComplete());
                space.wait(ticket1, 2000);
                System.err.println("TEST: Query Started"+"......complete: "+ticket1.isComplete());
                space.wait(ticket1, 2000);
                System.err.println("TEST: Now wait until completed"+"......complete: "+ticket1.isComplete());
                // Unbounded waits on the owning channel, called twice in a row, with the ticket
                // freed only after both. Each later print shows the completion state between them.
                channel3.wait(ticket1);
                System.err.println("TEST: Query Started"+"......complete: "+ticket1.isComplete());
                channel3.wait(ticket1);
                channel3.free(ticket1);
                // Asynch Request -- end immediate processing of the query.

                // Fire The Same Query On Every Channel, Several Times On One Of Them
                SpaceResponse query1 = channel1.request(xml.toString(), false);
                // Each channel gets one copy of the same query. Channel7 also gets query9 through
                // query18, giving it eleven outstanding requests at once.
                SpaceResponse query2 = channel2.request(xml.toString(), false);
                SpaceResponse query3 = channel3.request(xml.toString(), false);
                SpaceResponse query4 = channel4.request(xml.toString(), false);
                SpaceResponse query5 = channel5.request(xml.toString(), false);
                SpaceResponse query6 = channel6.request(xml.toString(), false);
                SpaceResponse query7 = channel7.request(xml.toString(), false);
                SpaceResponse query8 = channel8.request(xml.toString(), false);
                SpaceResponse query9 = channel7.request(xml.toString(), false);
                SpaceResponse query10 = channel7.request(xml.toString(), false);
                SpaceResponse query11 = channel7.request(xml.toString(), false);
                SpaceResponse query12 = channel7.request(xml.toString(), false);
                SpaceResponse query13 = channel7.request(xml.toString(), false);
                SpaceResponse query14 = channel7.request(xml.toString(), false);
                SpaceResponse query15 = channel7.request(xml.toString(), false);
                SpaceResponse query16 = channel7.request(xml.toString(), false);
                SpaceResponse query17 = channel7.request(xml.toString(), false);
                SpaceResponse query18 = channel7.request(xml.toString(), false);

                // Wait For All Of Them
                channel7.wait(query9);
                // Channel7's extra queries are waited on in the order they were sent, and then the
                // remaining queries run from channel8 back to channel1.
                channel7.wait(query10);
                channel7.wait(query11);
                channel7.wait(query12);
                channel7.wait(query13);
                channel7.wait(query14);
                channel7.wait(query15);
                channel7.wait(query16);
                channel7.wait(query17);
                channel7.wait(query18);
                channel8.wait(query8);
                channel7.wait(query7);
                channel6.wait(query6);
                channel5.wait(query5);
                channel4.wait(query4);
                channel3.wait(query3);
                channel2.wait(query2);
                channel1.wait(query1);
                // The start responses from the beginning of the run are collected last, after
                // every query response on the same channel.
                channel1.wait(start1);
                channel2.wait(start2);
                channel3.wait(start3);
                channel4.wait(start4);
                channel5.wait(start5);
                channel6.wait(start6);
                channel7.wait(start7);
                channel8.wait(start8);

                // A fresh request of the second query on channel7, waited on at once, so its
                // stream holds a full reply for the parser below.
                SpaceResponse ticket2 = channel7.request(xml2.toString(), false);
                channel7.wait(ticket2);

                // FYI - Example of how to parse with the Xerces XML parser.
                InputStream inStream = ticket2.getInputStream();

                // available() only counts bytes readable without blocking, so this size can be
                // smaller than the whole reply.
                System.err.println("XML Stream Size: " + inStream.available());

                // Instantiate
                DOMParser parser = new DOMParser();

                // Set Parser Features
                parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", true);
                // Lets Xerces keep going after a fatal error instead of stopping, so a malformed
                // reply can still yield a document.
                parser.setFeature("http://apache.org/xml/features/continue-after-fatal-error", true);

                // Resolve External Entities To Empty Content
                parser.setEntityResolver(new EntityResolver() {
                    // Every external entity or DTD reference resolves to an empty reader, so the
                    // parse never opens the named system identifiers.
                    public InputSource resolveEntity(String publicId, String systemId) {
                        return new InputSource(new StringReader(""));
                    }
                });

                // Parse
                parser.parse(new InputSource(inStream));

                // Get Element Root
                Element root = parser.getDocument().getDocumentElement();
                // If the reply has no root element, getDocumentElement() returns null and this
                // line throws a NullPointerException, which none of the catch blocks handle.
                System.err.println("XML Root Name: " + root.getTagName());

                // Get Children
                NodeList nodelist = root.getElementsByTagName("answers");

                // List The Child Nodes Of Each Answer
                for(int i = 0; i < nodelist.getLength(); i++) {
                  // Each element named answers anywhere under the root is visited. Its direct
                  // children are listed as answers.childName, for example answers.email.
                  Node node = nodelist.item(i);
                  NodeList properties = node.getChildNodes();
                  for(int k = 0; k < properties.getLength(); k++){
                    Node property = properties.item(k);
                    if(!property.getNodeName().startsWith("#")) // skip '#text' and similar nodes
                      System.err.println("Node: " + node.getNodeName()+"."+property.getNodeName());
                  }
                }
                
                // Demonstrate timeout...
                System.err.println("TEST: Starting server timeout test...");
                // The countdown runs fifteen one-minute sleeps so the connection stays idle for
                // that long before the next request.
                System.err.println("TEST: 15 minutes to go....");
                InvisibleUtil.sleepSeconds(60L);

                System.err.println("TEST: 14 minutes to go....");
                InvisibleUtil.sleepSeconds(60L);

                System.err.println("TEST: 13 minutes to go....");
                InvisibleUtil.sleepSeconds(60L);

                System.err.println("TEST: 12 minutes to go....");
                InvisibleUtil.sleepSeconds(60L);

                System.err.println("TEST: 11 minutes to go....");
                InvisibleUtil.sleepSeconds(60L);

                System.err.println("TEST: 10 minutes to go....");
                InvisibleUtil.sleepSeconds(60L);

                System.err.println("TEST: 9 minutes to go....");
                InvisibleUtil.sleepSeconds(60L);

                System.err.println("TEST: 8 minutes to go....");
                InvisibleUtil.sleepSeconds(60L);

                System.err.println("TEST: 7 minutes to go....");
                InvisibleUtil.sleepSeconds(60L);

                System.err.println("TEST: 6 minutes to go....");
                InvisibleUtil.sleepSeconds(60L);

                System.err.println("TEST: 5 minutes to go....");
                InvisibleUtil.sleepSeconds(60L);

                System.err.println("TEST: 4 minutes to go....");
                InvisibleUtil.sleepSeconds(60L);

                System.err.println("TEST: 3 minutes to go....");
                InvisibleUtil.sleepSeconds(60L);

                System.err.println("TEST: 2 minutes to go....");
                InvisibleUtil.sleepSeconds(60L);

                System.err.println("TEST: 1 minute to go....");
                InvisibleUtil.sleepSeconds(60L);

                System.err.println("TEST: 0 minutes to go....");
                System.err.println("TEST: waking up...");

                // Request
                SpaceResponse response = channel1.request(xml.toString(), false);

                // Printed once request() returns after the idle period without throwing.
                System.err.println("TEST: Pass: Timeout Request");

                // Wait
                channel1.wait(response);

                // Printed only if the wait on the post-idle request also returns normally. A
                // timeout here lands in the SpaceTimeout catch instead.
                System.err.println("TEST: Pass: Timeout Wait");

            // Usage
            }else{

                // User Feedback
                System.err.println("Usage: java SpaceTest hostname");

            }//if(args.length == 1)

        // SpaceTimeout
        }catch(SpaceTimeout e){

            // Report Exception
            System.err.println(e.toString());

        // SpaceException
        }catch(SpaceException e){

            // Report Exception
            System.err.println(InvisibleUtil.getStackTrace(e));

        // SAXException
        } catch(SAXException e) {

            // Report Exception
            System.err.println(InvisibleUtil.getStackTrace(e));

        } catch(IOException e) {

            // Report Exception
            System.err.println(InvisibleUtil.getStackTrace(e));

        } finally {

            // Shutdown
            System.err.println("TEST: Shutdown");
            // space is still null if the SpaceServer constructor threw, so the check keeps the
            // shutdown path from failing on that case.
            if(space != null) space.close();

        }//try/catch(SpaceTimeout)/catch(SpaceException)/catch(SAXException)/catch(IOException)/finally

    } // main(args)

} // class SpaceTest
