/*
 * Builds GWT-RPC requests for a module's dispatch servlet and decodes the replies. The constructor
 * picks the module's serialization policy file, and its base name serves as the permutation's
 * strong name. execute writes the fixed request header and the action through a Writer, posts the
 * result, and parses the reply through a Reader. The Writer and the Reader share the policy and
 * the same type rules: a custom field serializer takes precedence, then arrays, then enums by
 * ordinal, then fields class by class up the hierarchy. Both also track objects by the order they
 * first appear, so that repeats and cycles become back-references.
 */
package com.zaldarex.server.testing;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.client.rpc.SerializationStreamReader;
import com.google.gwt.user.client.rpc.SerializationStreamWriter;
import com.google.gwt.user.server.Base64Utils;
import com.google.gwt.user.server.rpc.SerializationPolicy;
import com.google.gwt.user.server.rpc.SerializationPolicyLoader;
import com.google.gwt.user.server.rpc.impl.SerializabilityUtil;

/**
 * Calls a GWT module's dispatch servlet the way the compiled browser client does: the action is
 * written in the GWT-RPC request format (version 7) with the serialization policy the GWT compiler
 * wrote for the module, and the answer is read back into the shared result classes.
 */
public final class GwtRpc {

    /**
     * The service interface named in every request. Together with the method name "execute", it
     * tells the servlet which method to call.
     */
    private static final String SERVICE = "net.customware.gwt.dispatch.client.standard.StandardDispatchService";

    /**
     * Relative folder with a trailing slash. It is used both in the module base URL and in the
     * dispatch path.
     */
    private final String moduleBase;
    private final String strongName;
    private final SerializationPolicy policy;

    /** @param module the module's folder in the web application, such as "container" */
    public GwtRpc(final String module) throws Exception {
        moduleBase = module + "/";
        final File dir = new File(System.getProperty("rtcp.webapp"), module);
        File found = null;
        // Keeps the last policy file whose text mentions the Action type, so it can serialize
        // dispatch actions.
        for (final File f : dir.listFiles((d, n) -> n.endsWith(".gwt.rpc"))) {
            if (Files.readString(f.toPath()).contains("net.customware.gwt.dispatch.shared.Action")) {
                found = f;
            }
        }
        // The policy file is named after the strong name, so removing the suffix yields the
        // permutation id.
        strongName = found.getName().replace(".gwt.rpc", "");
        try (InputStream in = new FileInputStream(found)) {
            policy = SerializationPolicyLoader.loadFromStream(in, null);
        }
    }

    /** The outcome of one call: the result, or the exception the servlet answered with. */
    public static final class Outcome {
        public final Object result;
        public final Throwable exception;

        Outcome(final Object result, final Throwable exception) {
            this.result = result;
            this.exception = exception;
        }
    }

    public Outcome execute(final Object action) throws Exception {
        final Writer w = new Writer();
        // Request header in the order the servlet reads it: module base URL, strong name, service
        // interface, method name, parameter count (1), the declared parameter type, and then the
        // argument itself.
        w.writeString(RunningServer.url() + moduleBase);
        w.writeString(strongName);
        w.writeString(SERVICE);
        w.writeString("execute");
        w.writeInt(1);
        w.writeString("net.customware.gwt.dispatch.shared.Action");
        w.writeObject(action);
        final HttpResponse<String> response = RunningServer.send(HttpRequest.newBuilder()
                .header("Content-Type", "text/x-gwt-rpc; charset=utf-8")
                .header("X-GWT-Permutation", strongName)
                .header("X-GWT-Module-Base", RunningServer.url() + moduleBase)
                .POST(HttpRequest.BodyPublishers.ofString(w.toString())), moduleBase + "dispatch");
        final String body = response.body();
        // Only GWT-RPC replies start with //OK or //EX. Anything else, such as an error page, is
        // reported with its status code.
        if (!body.startsWith("//OK") && !body.startsWith("//EX")) {
            throw new IllegalStateException(response.statusCode() + ": " + body);
        }
        // Dropping the four-character prefix leaves the array that the Reader parses.
        final Object value = new Reader(body.substring(4)).readObject();
        // For //EX, the decoded object is the exception the servlet sent back.
        return body.startsWith("//OK") ? new Outcome(value, null) : new Outcome(null, (Throwable) value);
    }

    private String signature(final Class<?> type) {
        // Gives the type name followed by "/" and its signature from the policy. The Reader relies
        // on that slash.
        return SerializabilityUtil.encodeSerializedInstanceReference(type, policy);
    }

    private static Class<?> serializer(final Class<?> type) {
        // The custom field serializer class for the type, or null if it has none.
        return SerializabilityUtil.hasCustomFieldSerializer(type);
    }

    /**
     * Returns the first public static method with this name whose first parameter is exactly the
     * given stream type, or null if there is none.
     */
    private static Method staticMethod(final Class<?> owner, final String name, final Class<?> first) {
        for (final Method m : owner.getMethods()) {
            if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers())
                    && m.getParameterCount() >= 1 && m.getParameterTypes()[0] == first) {
                return m;
            }
        }
        return null;
    }

    /** The request writer: a string table plus tokens in order. */
    private final class Writer implements SerializationStreamWriter {
        /**
         * The string table. Tokens refer to it by 1-based index, and 0 means null.
         */
        private final List<String> strings = new ArrayList<>();
        private final StringBuilder payload = new StringBuilder();
        /**
         * Identity, not equals, decides repeats. Each object gets the index of its first write,
         * starting at 0.
         */
        private final Map<Object, Integer> seen = new IdentityHashMap<>();

        private void token(final Object t) {
            // Every token, including the last, ends in '|'.
            payload.append(t).append('|');
        }

        public void writeBoolean(final boolean v) { token(v ? "1" : "0"); }
        public void writeByte(final byte v) { token(v); }
        public void writeChar(final char v) { token((int) v); }
        public void writeDouble(final double v) { token(v); }
        public void writeFloat(final float v) { token(v); }
        public void writeInt(final int v) { token(v); }
        /**
         * A long is written as a base64 string, not as a number.
         */
        public void writeLong(final long v) { token(Base64Utils.toBase64(v)); }
        public void writeShort(final short v) { token(v); }

        public void writeString(final String s) {
            if (s == null) {
                token(0);
                return;
            }
            // Repeated strings reuse their entry. For example, writing "a", "b", "a" gives the
            // tokens 1, 2, 1 and a table of two entries.
            int i = strings.indexOf(s);
            if (i < 0) {
                strings.add(s);
                i = strings.size() - 1;
            }
            token(i + 1);
        }

        public void writeObject(final Object o) throws SerializationException {
            if (o == null) {
                writeString(null);
                return;
            }
            final Integer index = seen.get(o);
            if (index != null) {
                // A repeat becomes a negative token: the object first written at index 0 is
                // written as -1.
                writeInt(-(index + 1));
                return;
            }
            // Registered before its fields are written, so a field that points back to this object
            // becomes a back-reference instead of recursing.
            seen.put(o, seen.size());
            Class<?> type = o.getClass();
            // An enum constant with a body is an anonymous subclass. The enum type itself is what
            // the policy lists.
            if (type.isAnonymousClass() && type.getSuperclass().isEnum()) {
                type = type.getSuperclass();
            }
            writeString(signature(type));
            try {
                write(o, type);
            } catch (ReflectiveOperationException e) {
                throw new SerializationException(e);
            }
        }

        private void write(final Object o, final Class<?> type) throws ReflectiveOperationException, SerializationException {
            final Class<?> custom = serializer(type);
            if (custom != null) {
                // The serializer's static serialize(writer, object) does all the writing for this
                // type.
                staticMethod(custom, "serialize", SerializationStreamWriter.class).invoke(null, this, o);
            } else if (type.isArray()) {
                // The length comes first, then each element. Primitive component types are written
                // raw, and other types as objects.
                writeInt(Array.getLength(o));
                for (int i = 0; i < Array.getLength(o); i++) {
                    value(type.getComponentType(), Array.get(o, i));
                }
            } else if (type.isEnum()) {
                // Only the ordinal is written. The constant's identity is already in the
                // signature.
                writeInt(((Enum<?>) o).ordinal());
            } else {
                // Writes only the fields this class declares that the policy allows. The
                // superclass follows as long as the policy says the server deserializes its
                // fields.
                for (final Field f : SerializabilityUtil.applyFieldSerializationPolicy(type, policy)) {
                    f.setAccessible(true);
                    value(f.getType(), f.get(o));
                }
                final Class<?> parent = type.getSuperclass();
                if (policy.shouldDeserializeFields(parent)) {
                    write(o, parent);
                }
            }
        }

        private void value(final Class<?> type, final Object v) throws SerializationException {
            // The declared type chooses the encoding: primitives as raw tokens, String through the
            // table without a signature, and anything else as a full object.
            if (type == boolean.class) writeBoolean((Boolean) v);
            else if (type == byte.class) writeByte((Byte) v);
            else if (type == char.class) writeChar((Character) v);
            else if (type == double.class) writeDouble((Double) v);
            else if (type == float.class) writeFloat((Float) v);
            else if (type == int.class) writeInt((Integer) v);
            else if (type == long.class) writeLong((Long) v);
            else if (type == short.class) writeShort((Short) v);
            else if (type == String.class) writeString((String) v);
            else writeObject(v);
        }

        @Override
        public String toString() {
            // Layout: version 7, flags 0, the string count, the escaped strings, then the payload.
            // For example, one string "x" and the token 1 give "7|0|1|x|1|".
            final StringBuilder out = new StringBuilder("7|0|").append(strings.size()).append('|');
            for (final String s : strings) {
                // Backslash and '|' are escaped as "\\" and "\!", so a string cannot break the
                // token layout.
                out.append(s.replace("\\", "\\\\").replace("|", "\\!")).append('|');
            }
            return out.append(payload).toString();
        }
    }

    /** The response reader: the server writes its tokens in reverse, the string table last but two. */
    private final class Reader implements SerializationStreamReader {
        /**
         * The reply array after parsing. It is read from its end toward its start.
         */
        private final List<Object> tokens;
        private final List<?> strings;
        private final List<Object> seen = new ArrayList<>();
        private int next;

        Reader(final String json) throws Exception {
            final ObjectMapper mapper = new ObjectMapper();
            mapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
            // The reply can join several array literals with "].concat([". Replacing that with a
            // comma turns the whole reply into one JSON array, and single quotes are accepted in
            // its strings.
            tokens = mapper.readValue(json.replace("].concat([", ","), List.class);
            // The third entry from the end is the string table. The last two are skipped, and
            // reading starts just before the table.
            strings = (List<?>) tokens.get(tokens.size() - 3);
            next = tokens.size() - 4;
        }

        private Object token() {
            // Moves backwards, mirroring the reversed order in which the server writes tokens.
            return tokens.get(next--);
        }

        private int number() {
            return ((Number) token()).intValue();
        }

        public boolean readBoolean() { return number() != 0; }
        public byte readByte() { return (byte) number(); }
        public char readChar() { return (char) number(); }
        public double readDouble() { return ((Number) token()).doubleValue(); }
        public float readFloat() { return (float) readDouble(); }
        public int readInt() { return number(); }
        public long readLong() { return Base64Utils.longFromBase64((String) token()); }
        public short readShort() { return (short) number(); }

        public String readString() {
            final int i = number();
            // 1-based, as on the writing side, and 0 reads as null.
            return i == 0 ? null : (String) strings.get(i - 1);
        }

        public Object readObject() throws SerializationException {
            final int i = number();
            if (i < 0) {
                // The same scheme as the Writer: -1 refers to the first object read.
                return seen.get(-(i + 1));
            }
            if (i == 0) {
                return null;
            }
            final String signature = (String) strings.get(i - 1);
            try {
                // The class name is everything before the last '/' of the signature.
                final Class<?> type = Class.forName(signature.substring(0, signature.lastIndexOf('/')));
                final int index = seen.size();
                // The slot is reserved before instantiation, so the index matches the order the
                // server wrote objects. Custom instantiate methods and array or enum headers read
                // tokens before the object exists.
                seen.add(null);
                final Object o = instantiate(type);
                seen.set(index, o);
                read(o, type);
                return o;
            } catch (ReflectiveOperationException e) {
                throw new SerializationException(e);
            }
        }

        private Object instantiate(final Class<?> type) throws ReflectiveOperationException {
            final Class<?> custom = serializer(type);
            final Method m = custom == null ? null : staticMethod(custom, "instantiate", SerializationStreamReader.class);
            if (m != null) {
                return m.invoke(null, this);
            }
            if (type.isArray()) {
                // The array length is read here, and read fills in the elements afterwards.
                return Array.newInstance(type.getComponentType(), readInt());
            }
            if (type.isEnum()) {
                // The ordinal is read here, so read does nothing more for enums.
                return type.getEnumConstants()[readInt()];
            }
            // Needs a no-argument constructor, which may be private.
            final Constructor<?> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        }

        private void read(final Object o, final Class<?> type) throws ReflectiveOperationException, SerializationException {
            final Class<?> custom = serializer(type);
            if (custom != null) {
                // The serializer's static deserialize(reader, object) fills the instance that
                // instantiate made.
                staticMethod(custom, "deserialize", SerializationStreamReader.class).invoke(null, this, o);
            } else if (type.isArray()) {
                for (int i = 0; i < Array.getLength(o); i++) {
                    Array.set(o, i, value(type.getComponentType()));
                }
            } else if (!type.isEnum()) {
                for (final Field f : SerializabilityUtil.applyFieldSerializationPolicy(type, policy)) {
                    f.setAccessible(true);
                    f.set(o, value(f.getType()));
                }
                final Class<?> parent = type.getSuperclass();
                // The mirror of the Writer: it climbs to the superclass while the policy says the
                // server serializes that class's fields.
                if (policy.shouldSerializeFields(parent)) {
                    read(o, parent);
                }
            }
        }

        private Object value(final Class<?> type) throws SerializationException {
            if (type == boolean.class) return readBoolean();
            if (type == byte.class) return readByte();
            if (type == char.class) return readChar();
            if (type == double.class) return readDouble();
            if (type == float.class) return readFloat();
            if (type == int.class) return readInt();
            if (type == long.class) return readLong();
            if (type == short.class) return readShort();
            if (type == String.class) return readString();
            // Any other declared type is read as a full object, with its signature or a
            // back-reference.
            return readObject();
        }
    }
}
