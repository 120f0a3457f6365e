/*
 * Stand-in for the chat SDK's DaoCore (com.braunster.chatsdk, not served): the local store of chat
 * entities (rooms, users, connections, messages). It keeps them in memory for the life of the
 * process; the chat service itself is reached by the app's ChatManager.
 */
package com.braunster.chatsdk.dao.core;

import de.greenrobot.dao.Property;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DaoCore {
    private static final Map<Class<?>, List<Entity>> STORE = new HashMap<Class<?>, List<Entity>>();
    private static long nextId = 1;

    private DaoCore() {
    }

    private static List<Entity> rows(Class<?> c) {
        List<Entity> list = STORE.get(c);
        if (list == null) {
            list = new ArrayList<Entity>();
            STORE.put(c, list);
        }
        return list;
    }

    /** The stored entity of this class whose entity id equals the given id, or null. */
    public static synchronized <T extends Entity> T fetchEntityWithEntityID(Class<T> c, Object entityID) {
        if (entityID == null) {
            return null;
        }
        String wanted = String.valueOf(entityID);
        for (Entity e : rows(c)) {
            if (wanted.equals(e.getEntityID())) {
                return c.cast(e);
            }
        }
        return null;
    }

    /**
     * The first stored entity whose properties equal the values, taken in order (compared as
     * text, so 2 and "2" match), or null.
     */
    public static synchronized <T extends Entity> T fetchEntityWithProperties(Class<T> c, Property[] properties, Object... values) {
        List<T> found = fetchEntitiesWithProperties(c, properties, values);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Every stored entity of this class whose properties equal the values, in insertion order. */
    public static synchronized <T extends Entity> List<T> fetchEntitiesWithProperties(Class<T> c, Property[] properties, Object... values) {
        if (properties.length != values.length) {
            throw new IllegalArgumentException("properties and values differ in number");
        }
        List<T> found = new ArrayList<T>();
        for (Entity e : rows(c)) {
            boolean match = true;
            for (int i = 0; i < properties.length && match; i++) {
                Object value = valueOf(e, properties[i].name);
                match = values[i] == null ? value == null
                        : value != null && String.valueOf(values[i]).equals(String.valueOf(value));
            }
            if (match) {
                found.add(c.cast(e));
            }
        }
        return found;
    }

    /** Stores a new entity and gives it the next row id. */
    public static synchronized <T extends Entity> T createEntity(T entity) {
        entity.setId(nextId++);
        rows(entity.getClass()).add(entity);
        return entity;
    }

    /**
     * Writes the entity back. It replaces the stored row with the same row id (or, without one,
     * the same entity id), so a copy that travelled through an Intent updates the original row.
     * An entity not stored yet is created.
     */
    public static synchronized <T extends Entity> T updateEntity(T entity) {
        List<Entity> list = rows(entity.getClass());
        for (int i = 0; i < list.size(); i++) {
            Entity e = list.get(i);
            boolean same = entity.getId() != null ? entity.getId().equals(e.getId())
                    : entity.getEntityID() != null && entity.getEntityID().equals(e.getEntityID());
            if (same) {
                entity.setId(e.getId());
                list.set(i, entity);
                return entity;
            }
        }
        return createEntity(entity);
    }

    /** Removes the stored row with the entity's row id; returns whether there was one. */
    public static synchronized boolean deleteEntity(Entity entity) {
        List<Entity> list = rows(entity.getClass());
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == entity || (entity.getId() != null && entity.getId().equals(list.get(i).getId()))) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    private static Object valueOf(Entity e, String name) {
        for (Class<?> c = e.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(e);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
        throw new IllegalArgumentException("no property " + name + " on " + e.getClass().getSimpleName());
    }
}
