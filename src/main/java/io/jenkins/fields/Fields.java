package io.jenkins.fields;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.lang.reflect.Field;

/**
 * Class that allows to either read or write some <i>private</i> fields of an
 * existing object, and do so by bypassing existing Java access restrictions.
 *
 * <p>Access goes through a {@link VarHandle} obtained from a private lookup in
 * the class declaring the field.
 */
public class Fields {

  /**
   * Writes a <i>private</i> field declared by the runtime class of the target.
   *
   * @param target the object to write to
   * @param field  the name of the field to touch
   * @param value  the value to assign to the field
   *
   * @throws NoSuchFieldException   the field does not exist in the runtime
   *                                class of the target
   * @throws IllegalAccessException access to the target field is denied,
   *                                probably because more permissions are needed
   *                                as it is in a module that does not open
   *                                anything to the calling code
   */
  public static void write(Object target, String field, Object value)
      throws NoSuchFieldException, IllegalAccessException {
    // Only fields declared by the runtime class itself are found. A field inherited from a
    // superclass throws NoSuchFieldException; use the Field overload for those.
    final Class<?> type = target.getClass();
    // The Field is looked up only for its exact type, which findVarHandle requires.
    final Field f = type.getDeclaredField(field);

    // The lookup fails with IllegalAccessException unless the field's package is open to this
    // module. Static fields are rejected too.
    final VarHandle handle = MethodHandles.privateLookupIn(type, MethodHandles.lookup())
        .findVarHandle(type, field, f.getType());
    // A final field yields a read-only handle, so this set throws UnsupportedOperationException.
    // The value must match the field type once unboxed; null into a primitive field fails.
    handle.set(target, value);
  }

  /**
   * Writes a private field, {@link Field} version.
   *
   * <p>Performs the same job as {@link #write(Object, String, Object)}, but
   * with an actual {@link Field} instance, looked up in its declaring class.
   *
   * @param target the object to write to
   * @param field  the field to touch
   * @param value  the value to assign to the field
   *
   * @throws IllegalAccessException access to the target field is denied, or
   *                                no {@link VarHandle} could be obtained for it
   */
  public static void write(Object target, Field field, Object value)
      throws IllegalAccessException {
    // The declaring class is used instead of the target's class, so inherited fields can be
    // written, as long as target is an instance of that class.
    final Class<?> type = field.getDeclaringClass();
    final VarHandle handle;
    try {
      handle = MethodHandles.privateLookupIn(type, MethodHandles.lookup())
          .findVarHandle(type, field.getName(), field.getType());
    } catch (NoSuchFieldException e) {
      // Folded into IllegalAccessException so this overload declares a single checked exception.
      throw new IllegalAccessException("Failed to get a VarHandle on " + type + "#" + field.getName());
    }
    handle.set(target, value);
  }

  /**
   * Reads a <i>private</i> field declared by the runtime class of the target.
   *
   * @param target the object to read from
   * @param field  the name of the field to read from
   *
   * @return the value read from the provided field, and boxed to an anonymous
   * object
   *
   * @throws NoSuchFieldException   the field does not exist in the runtime
   *                                class of the target
   * @throws IllegalAccessException access to the target field is denied,
   *                                probably because more permissions are needed
   *                                as it is in a module that does not open
   *                                anything to the calling code
   */
  public static Object read(Object target, String field)
      throws NoSuchFieldException, IllegalAccessException {
    final Class<?> type = target.getClass();
    final Field f = type.getDeclaredField(field);

    final VarHandle handle = MethodHandles.privateLookupIn(type, MethodHandles.lookup())
        .findVarHandle(type, field, f.getType());
    // Primitive values come back boxed.
    return handle.get(target);
  }

  /**
   * Reads a private field, {@link Field} version.
   *
   * <p>Performs the same job as {@link #read(Object, String)}, but with an
   * actual {@link Field} instance, looked up in its declaring class.
   *
   * @param target the object to read from
   * @param field  the field to touch
   *
   * @return the value read from the provided field, and boxed to an anonymous
   * object
   *
   * @throws IllegalAccessException access to the target field is denied, or
   *                                no {@link VarHandle} could be obtained for it
   */
  public static Object read(Object target, Field field)
      throws IllegalAccessException {
    final Class<?> type = field.getDeclaringClass();
    final String name = field.getName();
    final VarHandle handle;
    try {
      handle = MethodHandles.privateLookupIn(type, MethodHandles.lookup())
          .findVarHandle(type, name, field.getType());
    } catch (NoSuchFieldException e) {
      throw new IllegalAccessException("Failed to get a VarHandle on " + type + "#" + name);
    }
    return handle.get(target);
  }

}
