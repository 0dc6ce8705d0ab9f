/*
 * Stand-in for Smack 3.2.1's org.jivesoftware.smack.packet.Message (it comes ahead of the smack jar
 * on the class path). The SDK was built on a patched Smack whose Message.Type also has the
 * qbvideochat_* call-signalling types; that Smack can't be had, so this class carries them. It
 * keeps the members the SDK and the Smack/Smackx jars call: subjects and bodies per language,
 * thread, language and the stanza XML.
 */
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class Message extends Packet {

    private Type type = Type.normal;
    private String thread;
    private String language;
    private final Map<String, Subject> subjects = new LinkedHashMap<String, Subject>();
    private final Map<String, Body> bodies = new LinkedHashMap<String, Body>();

    public Message() {
    }

    public Message(String to) {
        setTo(to);
    }

    public Message(String to, Type type) {
        setTo(to);
        setType(type);
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        if (type == null) {
            throw new IllegalArgumentException("Type cannot be null.");
        }
        this.type = type;
    }

    public String getSubject() {
        return getSubject(null);
    }

    public String getSubject(String language) {
        Subject subject = subjects.get(determineLanguage(language));
        return subject == null ? null : subject.subject;
    }

    public void setSubject(String subject) {
        if (subject == null) {
            subjects.remove(determineLanguage(null));
        } else {
            addSubject(null, subject);
        }
    }

    public Subject addSubject(String language, String subject) {
        Subject added = new Subject(subject, determineLanguage(language));
        // Keyed by language, so a second subject in the same language replaces the first; Smack
        // keeps both in a set, since its Subject equality also compares the text.
        subjects.put(added.language, added);
        return added;
    }

    public String getBody() {
        return getBody(null);
    }

    public String getBody(String language) {
        Body body = bodies.get(determineLanguage(language));
        return body == null ? null : body.message;
    }

    public void setBody(String body) {
        if (body == null) {
            bodies.remove(determineLanguage(null));
        } else {
            addBody(null, body);
        }
    }

    public Body addBody(String language, String body) {
        Body added = new Body(body, determineLanguage(language));
        // Bodies replace one another per language in the same way, unlike Smack.
        bodies.put(added.language, added);
        return added;
    }

    public String getThread() {
        return thread;
    }

    public void setThread(String thread) {
        this.thread = thread;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    private String determineLanguage(String language) {
        language = "".equals(language) ? null : language;
        if (language == null && this.language != null) {
            return this.language;
        }
        return language == null ? getDefaultLanguage() : language;
    }

    public String toXML() {
        StringBuilder buf = new StringBuilder("<message");
        if (getXmlns() != null) {
            buf.append(" xmlns=\"").append(getXmlns()).append("\"");
        }
        if (language != null) {
            buf.append(" xml:lang=\"").append(language).append("\"");
        }
        attribute(buf, "id", getPacketID());
        attribute(buf, "to", getTo());
        attribute(buf, "from", getFrom());
        if (type != Type.normal) {
            buf.append(" type=\"").append(type).append("\"");
        }
        buf.append(">");
        // Subjects and bodies come out in the order they were added; Smack writes the
        // default-language subject and body first, then the others.
        for (Subject subject : subjects.values()) {
            element(buf, "subject", subject.language, subject.subject);
        }
        for (Body body : bodies.values()) {
            element(buf, "body", body.language, body.message);
        }
        if (thread != null) {
            // The thread is escaped here; Smack appends it as given.
            buf.append("<thread>").append(StringUtils.escapeForXML(thread)).append("</thread>");
        }
        if (type == Type.error && getError() != null) {
            buf.append(getError().toXML());
        }
        buf.append(getExtensionsXML());
        return buf.append("</message>").toString();
    }

    private static void attribute(StringBuilder buf, String name, String value) {
        if (value != null) {
            buf.append(" ").append(name).append("=\"").append(StringUtils.escapeForXML(value)).append("\"");
        }
    }

    private void element(StringBuilder buf, String name, String lang, String text) {
        buf.append("<").append(name);
        if (lang != null && !lang.equals(language) && !lang.equals(getDefaultLanguage())) {
            buf.append(" xml:lang=\"").append(lang).append("\"");
        }
        buf.append(">").append(StringUtils.escapeForXML(text)).append("</").append(name).append(">");
    }

    public static class Subject {
        private final String subject;
        private final String language;

        private Subject(String subject, String language) {
            this.subject = subject;
            this.language = language;
        }

        public String getSubject() {
            return subject;
        }

        public String getLanguage() {
            return language;
        }
    }

    public static class Body {
        private final String message;
        private final String language;

        private Body(String message, String language) {
            this.message = message;
            this.language = language;
        }

        public String getMessage() {
            return message;
        }

        public String getLanguage() {
            return language;
        }
    }

    public enum Type {
        normal, chat, groupchat, headline, error,
        qbvideochat_call, qbvideochat_acceptCall, qbvideochat_rejectCall, qbvideochat_cancelCall,
        qbvideochat_stopCall, qbvideochat_sendPublicAddress, qbvideochat_p2pIsNotPossible,
        qbvideochat_sendTURNRelayAddress;

        public static Type fromString(String name) {
            try {
                return Type.valueOf(name);
            } catch (Exception e) {
                return normal;
            }
        }
    }
}
