/*
 * Stand-in for the Firebase Realtime Database client: the value and bean mapping. Turns what the
 * app writes (maps, lists, numbers, enums, beans) into the stored JSON tree (maps of String keys,
 * String / Long / Double / Boolean leaves), and turns stored nodes back into plain Java values
 * (HashMap / ArrayList) or into beans through their no-argument constructor and setters or fields.
 */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ClassMapper {

    private static final Map<Class<?>, Bean> BEANS = new ConcurrentHashMap<>();

    private ClassMapper() {
    }

    // region writing

    /**
     * Normalises a value for the tree: null for nothing, a non-empty Map for an object, or a
     * String, Long, Double or Boolean leaf. Lists become maps keyed "0", "1", ...
     */
    static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        // Short and Byte become Long here, while the real mapper refuses to serialize them and
        // accepts only int, long, float and double numbers.
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && d >= Long.MIN_VALUE && d <= Long.MAX_VALUE) {
                return (long) d;
            }
            return d;
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            Map<String, Object> node = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                Object child = toNode(entry.getValue());
                if (child != null) {
                    node.put((String) entry.getKey(), child);
                }
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof Collection) {
            Map<String, Object> node = new HashMap<>();
            int index = 0;
            for (Object item : (Collection<?>) value) {
                Object child = toNode(item);
                if (child != null) {
                    node.put(String.valueOf(index), child);
                }
                index++;
            }
            return node.isEmpty() ? null : node;
        }
        if (value.getClass().isArray()) {
            throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        }
        return toNode(bean(value.getClass()).serialize(value));
    }

    // endregion

    // region reading

    /**
     * A stored node as Firebase hands it out: HashMap for an object, ArrayList when its keys are
     * the indexes of an array (0..n, at least half of them present), else the leaf itself.
     */
    @SuppressWarnings("unchecked")
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = (Map<String, Object>) node;
        int max = -1;
        boolean array = true;
        for (String key : map.keySet()) {
            int index = arrayIndex(key);
            if (index < 0) {
                array = false;
                break;
            }
            max = Math.max(max, index);
        }
        if (array && max < 2 * map.size()) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) {
                list.add(toPlain(map.get(String.valueOf(i))));
            }
            return list;
        }
        HashMap<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            result.put(entry.getKey(), toPlain(entry.getValue()));
        }
        return result;
    }

    private static int arrayIndex(String key) {
        if (key.isEmpty() || key.length() > 9 || (key.length() > 1 && key.charAt(0) == '0')) {
            return -1;
        }
        for (int i = 0; i < key.length(); i++) {
            if (!Character.isDigit(key.charAt(i))) {
                return -1;
            }
        }
        return Integer.parseInt(key);
    }

    /**
     * Converts a plain value (from toPlain) to the given type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object value, Type type) {
        if (value == null) {
            return null;
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) type;
            Class<?> raw = (Class<?>) parameterized.getRawType();
            Type[] args = parameterized.getActualTypeArguments();
            if (List.class.isAssignableFrom(raw)) {
                if (!(value instanceof List)) {
                    throw new DatabaseException("Expected a List while deserializing, but got a " + value.getClass());
                }
                ArrayList<Object> list = new ArrayList<>();
                for (Object item : (List<?>) value) {
                    list.add(convert(item, args[0]));
                }
                return list;
            }
            if (Map.class.isAssignableFrom(raw)) {
                if (args[0] != String.class) {
                    throw new DatabaseException("Only Maps with string keys are supported, but found Map with key type " + args[0]);
                }
                Map<String, Object> map = mapOf(value);
                HashMap<String, Object> result = new HashMap<>();
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    result.put(entry.getKey(), convert(entry.getValue(), args[1]));
                }
                return result;
            }
            return convert(value, raw);
        }
        if (!(type instanceof Class)) {
            throw new DatabaseException("Generic types like " + type + " are not supported");
        }
        Class<?> clazz = (Class<?>) type;
        if (clazz == Object.class) {
            return value;
        }
        if (clazz == String.class) {
            if (!(value instanceof String)) {
                throw failed(value, "String");
            }
            return value;
        }
        if (clazz == Boolean.class || clazz == boolean.class) {
            if (!(value instanceof Boolean)) {
                throw failed(value, "boolean");
            }
            return value;
        }
        if (clazz == Integer.class || clazz == int.class) {
            double d = number(value, "int");
            if (d < Integer.MIN_VALUE || d > Integer.MAX_VALUE) {
                throw new DatabaseException("Numeric value out of 32-bit integer range: " + value);
            }
            return ((Number) value).intValue();
        }
        if (clazz == Long.class || clazz == long.class) {
            double d = number(value, "long");
            if (value instanceof Double && (d < Long.MIN_VALUE || d > Long.MAX_VALUE)) {
                throw new DatabaseException("Numeric value out of 64-bit long range: " + value);
            }
            return ((Number) value).longValue();
        }
        if (clazz == Double.class || clazz == double.class) {
            return number(value, "double");
        }
        if (clazz == Float.class || clazz == float.class) {
            return (float) number(value, "float");
        }
        if (clazz.isPrimitive() || Number.class.isAssignableFrom(clazz) || clazz == Character.class) {
            throw new DatabaseException("Deserializing values to " + clazz.getSimpleName() + " is not supported");
        }
        if (clazz.isEnum()) {
            if (!(value instanceof String)) {
                throw new DatabaseException("Expected a String while deserializing to enum " + clazz + " but got a " + value.getClass());
            }
            try {
                return Enum.valueOf((Class<Enum>) clazz, (String) value);
            } catch (IllegalArgumentException e) {
                throw new DatabaseException("Could not find enum value of " + clazz.getName() + " for value \"" + value + "\"");
            }
        }
        if (clazz.isArray()) {
            throw new DatabaseException("Converting to Arrays is not supported, please use Lists instead");
        }
        if (Map.class.isAssignableFrom(clazz)) {
            return mapOf(value);
        }
        if (List.class.isAssignableFrom(clazz)) {
            if (!(value instanceof List)) {
                throw new DatabaseException("Expected a List while deserializing, but got a " + value.getClass());
            }
            return value;
        }
        return bean(clazz).deserialize(mapOf(value));
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, Object> mapOf(Object value) {
        if (value instanceof HashMap) {
            return (HashMap<String, Object>) value;
        }
        if (value instanceof List) {
            // An array-like node also holds its items under their indexes.
            HashMap<String, Object> map = new HashMap<>();
            List<Object> list = (List<Object>) value;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    map.put(String.valueOf(i), list.get(i));
                }
            }
            return map;
        }
        throw new DatabaseException("Can't convert object of type " + value.getClass().getName() + " to a Map");
    }

    private static double number(Object value, String target) {
        if (!(value instanceof Number)) {
            throw failed(value, target);
        }
        return ((Number) value).doubleValue();
    }

    private static DatabaseException failed(Object value, String target) {
        return new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to " + target);
    }

    // endregion

    // region beans

    private static Bean bean(Class<?> clazz) {
        Bean bean = BEANS.get(clazz);
        if (bean == null) {
            bean = new Bean(clazz);
            BEANS.put(clazz, bean);
        }
        return bean;
    }

    /**
     * The properties of a class: public getters (getX / isX) and public fields name them;
     * setters and fields of any visibility fill them on read. @Exclude drops a member,
     * @PropertyName renames it.
     */
    private static final class Bean {
        private final Class<?> clazz;
        private final Map<String, Method> getters = new LinkedHashMap<>();
        private final Map<String, Field> publicFields = new LinkedHashMap<>();
        private final Map<String, Method> setters = new HashMap<>();
        private final Map<String, Field> fields = new HashMap<>();

        Bean(Class<?> clazz) {
            this.clazz = clazz;
            for (Method method : clazz.getMethods()) {
                if (isGetter(method)) {
                    getters.put(propertyName(method), method);
                }
            }
            for (Field field : clazz.getFields()) {
                if (isIncluded(field)) {
                    publicFields.put(propertyName(field), field);
                }
            }
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    if (isSetter(method)) {
                        String name = propertyName(method);
                        if (isProperty(name) && !setters.containsKey(name)) {
                            method.setAccessible(true);
                            setters.put(name, method);
                        }
                    }
                }
                for (Field field : c.getDeclaredFields()) {
                    String name = propertyName(field);
                    if (isIncluded(field) && isProperty(name) && !fields.containsKey(name)) {
                        field.setAccessible(true);
                        fields.put(name, field);
                    }
                }
            }
        }

        private boolean isProperty(String name) {
            return getters.containsKey(name) || publicFields.containsKey(name);
        }

        Map<String, Object> serialize(Object object) {
            if (getters.isEmpty() && publicFields.isEmpty()) {
                throw new DatabaseException("No properties to serialize found on class " + clazz.getName());
            }
            Map<String, Object> map = new HashMap<>();
            try {
                for (Map.Entry<String, Method> entry : getters.entrySet()) {
                    map.put(entry.getKey(), entry.getValue().invoke(object));
                }
                for (Map.Entry<String, Field> entry : publicFields.entrySet()) {
                    if (!map.containsKey(entry.getKey())) {
                        map.put(entry.getKey(), entry.getValue().get(object));
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Failed to read a property of " + clazz.getName(), e);
            }
            return map;
        }

        Object deserialize(Map<String, Object> values) {
            Object object;
            try {
                Constructor<?> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                object = constructor.newInstance();
            } catch (NoSuchMethodException e) {
                throw new DatabaseException("Class " + clazz.getName() + " does not define a no-argument constructor.");
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Could not create " + clazz.getName(), e);
            }
            try {
                for (Map.Entry<String, Object> entry : values.entrySet()) {
                    Method setter = setters.get(entry.getKey());
                    Field field = fields.get(entry.getKey());
                    if (setter != null) {
                        setter.invoke(object, convert(entry.getValue(), setter.getGenericParameterTypes()[0]));
                    } else if (field != null) {
                        field.set(object, convert(entry.getValue(), field.getGenericType()));
                    } else {
                        // Any unknown key is only logged here; the real mapper throws for a class
                        // marked @ThrowOnExtraProperties and logs nothing for one marked
                        // @IgnoreExtraProperties.
                        android.util.Log.w("ClassMapper", "No setter/field for " + entry.getKey() + " found on class " + clazz.getName());
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Failed to set a property of " + clazz.getName(), e);
            }
            return object;
        }

        private static boolean isGetter(Method method) {
            String name = method.getName();
            boolean named = (name.startsWith("get") && name.length() > 3) || (name.startsWith("is") && name.length() > 2);
            return named
                    && method.getParameterTypes().length == 0
                    && method.getReturnType() != void.class
                    && method.getDeclaringClass() != Object.class
                    && !Modifier.isStatic(method.getModifiers())
                    && !method.isBridge()
                    && !method.isAnnotationPresent(Exclude.class);
        }

        private static boolean isSetter(Method method) {
            return method.getName().startsWith("set")
                    && method.getName().length() > 3
                    && method.getParameterTypes().length == 1
                    && method.getReturnType() == void.class
                    && !Modifier.isStatic(method.getModifiers())
                    && !method.isBridge()
                    && !method.isAnnotationPresent(Exclude.class);
        }

        private static boolean isIncluded(Field field) {
            int modifiers = field.getModifiers();
            return !Modifier.isStatic(modifiers)
                    && !Modifier.isTransient(modifiers)
                    && !field.isAnnotationPresent(Exclude.class);
        }

        private static String propertyName(Method method) {
            PropertyName annotation = method.getAnnotation(PropertyName.class);
            if (annotation != null) {
                return annotation.value();
            }
            String name = method.getName();
            return decapitalize(name.substring(name.startsWith("is") ? 2 : 3));
        }

        private static String propertyName(Field field) {
            PropertyName annotation = field.getAnnotation(PropertyName.class);
            return annotation != null ? annotation.value() : field.getName();
        }

        /** getURL gives "url", getStripeAPIKey gives "stripeAPIKey": the leading capitals are lowered. */
        private static String decapitalize(String name) {
            char[] chars = name.toCharArray();
            for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
                chars[i] = Character.toLowerCase(chars[i]);
            }
            return new String(chars);
        }
    }

    // endregion
}
