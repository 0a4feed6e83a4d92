/*
 * Stand-in for the app's chat host (an XMPP server), which cannot be had. A small TCP server on
 * 127.0.0.1 (port: system property musicserver.chatPort, default 5222), started with the music
 * server, doing only what Smack 3.2.1 asks of it: a stream offered without features, so that Smack
 * logs in with jabber:iq:auth (a JID "<id>@<chat host>" whose user the music server knows; as a
 * sign-in stand-in it compares no password, since the app holds none for accounts logged in by
 * the device or the 2-D code);
 * an empty answer to its other queries (the roster); and multi-user rooms: a presence with the muc
 * x to room@service/nick joins the room, an unavailable one leaves it, and each groupchat message
 * goes to everyone in the room, the sender included, and into that room's history (Store.messages,
 * served by query_chat_history; the room's name is the part of its JID before "@").
 */
package musicserver;

import static musicserver.Json.obj;
import static musicserver.PageApi.esc;
import static musicserver.Store.num;
import static musicserver.Store.str;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

final class ChatHost {

    /** One client: its output, and once logged in its user and full JID. */
    private static final class Session {
        Writer out;
        Map<String, Object> user;
        String jid;

        synchronized void send(String xml) {
            try {
                out.write(xml);
                out.flush();
            } catch (IOException e) {
                // the client has gone; its own thread ends the session
            }
        }
    }

    private final Store store;
    /** room JID → nick → occupant. */
    private final Map<String, Map<String, Session>> rooms = new HashMap<String, Map<String, Session>>();

    ChatHost(Store store, ExecutorService threads) throws IOException {
        this.store = store;
        ServerSocket server = new ServerSocket(Integer.getInteger("musicserver.chatPort", 5222), 50,
                InetAddress.getByName("127.0.0.1"));
        threads.execute(() -> {
            while (true) {
                try {
                    Socket client = server.accept();
                    threads.execute(() -> serve(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /** One connection: the stream opened back, then each stanza handled, until the client closes. */
    private void serve(Socket client) {
        Session me = new Session();
        try (Socket c = client) {
            me.out = new OutputStreamWriter(c.getOutputStream(), StandardCharsets.UTF_8);
            XMLStreamReader r = XMLInputFactory.newInstance().createXMLStreamReader(c.getInputStream(), "UTF-8");
            String domain = "";
            while (r.hasNext()) {
                if (r.next() != XMLStreamConstants.START_ELEMENT) continue;
                if (r.getLocalName().equals("stream")) {
                    domain = r.getAttributeValue(null, "to");
                    // no version="1.0": Smack then waits for no features and authenticates without SASL
                    me.send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
                            + " id='" + c.getPort() + "' from='" + esc(domain) + "'>");
                    continue;
                }
                Map<String, String> st = stanza(r);
                synchronized (store) {
                    handle(me, domain, st);
                }
            }
        } catch (IOException | XMLStreamException e) {
            // the client has gone
        } finally {
            synchronized (store) {
                // When a connection drops, its sessions are removed from the rooms without notice.
                // The other occupants get no unavailable presence, whereas a MUC service as
                // XEP-0045 describes it tells them the occupant has left.
                for (Map<String, Session> in : rooms.values()) in.values().remove(me);
            }
        }
    }

    /** A stanza as a flat map: "<>" its name, "@a" its attributes, each inner element's name its text and name + " ns" its namespace. */
    private static Map<String, String> stanza(XMLStreamReader r) throws XMLStreamException {
        Map<String, String> st = new HashMap<String, String>();
        st.put("<>", r.getLocalName());
        for (int i = 0; i < r.getAttributeCount(); i++) st.put("@" + r.getAttributeLocalName(i), r.getAttributeValue(i));
        String name = "";
        for (int depth = 1; depth > 0; ) {
            int event = r.next();
            if (event == XMLStreamConstants.START_ELEMENT) {
                depth++;
                name = r.getLocalName();
                st.put(name, "");
                st.put(name + " ns", r.getNamespaceURI());
            } else if (event == XMLStreamConstants.CHARACTERS && depth > 1) {
                st.merge(name, r.getText(), String::concat);
            } else if (event == XMLStreamConstants.END_ELEMENT) {
                depth--;
            }
        }
        return st;
    }

    @SuppressWarnings("unchecked")
    private void handle(Session me, String domain, Map<String, String> st) {
        String kind = st.get("<>"), type = st.getOrDefault("@type", ""), to = st.getOrDefault("@to", "");
        String id = " id='" + esc(st.getOrDefault("@id", "")) + "'", room = to.replaceAll("/.*", "");
        if (kind.equals("iq") && "jabber:iq:auth".equals(st.get("query ns"))) {
            Map<String, Object> u = store.userByTomId(st.get("username") + "@" + domain);
            if (type.equals("get")) {
                me.send("<iq type='result'" + id + "><query xmlns='jabber:iq:auth'><username/><password/><resource/></query></iq>");
            } else if (u != null) {
                me.user = u;
                me.jid = st.get("username") + "@" + domain + "/" + st.get("resource");
                me.send("<iq type='result'" + id + " to='" + esc(me.jid) + "'/>");
            } else {
                me.send("<iq type='error'" + id + "><error code='401' type='auth'>"
                        + "<not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
            }
        } else if (kind.equals("iq") && (type.equals("get") || type.equals("set"))) {
            // Every other get or set is answered with an empty result that echoes the query's
            // namespace. RFC 6120 instead has a server return an error, such as
            // service-unavailable, for a payload it does not support.
            me.send("<iq type='result'" + id + (st.containsKey("query") ? "><query xmlns='" + esc(st.get("query ns")) + "'/></iq>" : "/>"));
        } else if (me.user == null || !room.contains("@")) {
            return;
        } else if (kind.equals("presence") && to.contains("/")) {
            Map<String, Session> in = rooms.computeIfAbsent(room, k -> new LinkedHashMap<String, Session>());
            String nick = to.substring(to.indexOf('/') + 1);
            if (type.equals("unavailable") && in.get(nick) == me) {
                for (Session s : in.values()) s.send(presence(to, s, true));
                in.remove(nick);
            } else if ("http://jabber.org/protocol/muc".equals(st.get("x ns"))) {
                // A nick already held by another session is simply taken over here, where XEP-0045
                // refuses such a join with a conflict error.
                in.put(nick, me);
                for (Map.Entry<String, Session> o : in.entrySet()) {
                    if (o.getValue() != me) me.send(presence(room + "/" + o.getKey(), me, false));
                    // The joiner's copy of its own presence carries no status code 110, and no
                    // discussion history follows the join, unlike a room as XEP-0045 describes it.
                    o.getValue().send(presence(to, o.getValue(), false));
                }
            }
        } else if (kind.equals("message") && type.equals("groupchat") && rooms.containsKey(room)
                && rooms.get(room).containsValue(me) && st.containsKey("body")) {
            String nick = "";
            for (Map.Entry<String, Session> o : rooms.get(room).entrySet()) if (o.getValue() == me) nick = o.getKey();
            for (Session s : rooms.get(room).values()) {
                s.send("<message type='groupchat' from='" + esc(room + "/" + nick) + "' to='" + esc(s.jid) + "'><body>"
                        + esc(st.get("body")) + "</body></message>");
            }
            // the app sends its JSON with single quotes
            Map<String, Object> m;
            try {
                m = (Map<String, Object>) Json.parse(st.get("body").replace('\'', '"'));
            } catch (RuntimeException e) {
                m = obj("type", "chat", "content", st.get("body"));
            }
            store.messages.add(obj("room", room.substring(0, room.indexOf('@')), "user", num(me.user, "id"),
                    "type", str(m, "type"), "content", str(m, "content"), "time", Store.now()));
        }
    }

    /** The presence of the occupant at from (room/nick) as the room sends it to s. */
    private static String presence(String from, Session s, boolean gone) {
        return "<presence" + (gone ? " type='unavailable'" : "") + " from='" + esc(from) + "' to='" + esc(s.jid) + "'>"
                + "<x xmlns='http://jabber.org/protocol/muc#user'><item affiliation='none' role='"
                + (gone ? "none" : "participant") + "'/></x></presence>";
    }
}
