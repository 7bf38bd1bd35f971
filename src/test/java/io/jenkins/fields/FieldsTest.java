/*
 * Tests a Fields helper that reads and writes object fields by name or through a Field. The tests
 * expect name lookups to see only fields declared on the object's own class, so inherited fields
 * must go through a Field, while static fields and unopened JDK fields raise
 * IllegalAccessException and final fields UnsupportedOperationException.
 */
package io.jenkins.fields;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Field;
import org.junit.jupiter.api.Test;

class FieldsTest {

  /**
   * Holds one static, one final and one mutable field, each driving a different write outcome.
   */
  static class Child extends Base {
    private static int shared;
    private final String fixed = "fixed";
    private int count = 1;
  }

  @Test
  void writesFieldByName() throws Exception {
    final Child child = new Child();
    Fields.write(child, "count", 5);
    assertEquals(5, child.count);
  }

  @Test
  void writesInheritedFieldThroughField() throws Exception {
    final Child child = new Child();
    final Field name = Base.class.getDeclaredField("name");
    Fields.write(child, name, "written");
    // The field is private to Base, so the test must open it itself before checking the value.
    name.setAccessible(true);
    assertEquals("written", name.get(child));
  }

  @Test
  void readsFieldByNameBoxed() throws Exception {
    // The primitive int comes back boxed.
    assertEquals(Integer.valueOf(1), Fields.read(new Child(), "count"));
  }

  @Test
  void readsInheritedFieldThroughField() throws Exception {
    assertEquals("base", Fields.read(new Child(), Base.class.getDeclaredField("name")));
  }

  @Test
  void rejectsMissingAndInheritedNames() {
    final Child child = new Child();
    assertThrows(NoSuchFieldException.class, () -> Fields.read(child, "missing"));
    // The field exists only on Base, so the name lookup on Child fails.
    assertThrows(NoSuchFieldException.class, () -> Fields.write(child, "name", "x"));
  }

  @Test
  void deniesUnopenedPackagesAndStaticFields() throws Exception {
    // java.lang is not opened to this code, so access is denied even with the Field in hand.
    final Field value = String.class.getDeclaredField("value");
    assertThrows(IllegalAccessException.class, () -> Fields.read("text", "value"));
    assertThrows(IllegalAccessException.class, () -> Fields.write("text", value, null));
    assertThrows(IllegalAccessException.class, () -> Fields.write(new Child(), "shared", 2));
  }

  @Test
  void refusesToWriteFinalField() {
    assertThrows(UnsupportedOperationException.class,
        () -> Fields.write(new Child(), "fixed", "changed"));
  }
}

/** Declares a private field outside the nest of FieldsTest, so a subclass cannot reach it. */
class Base {
  private String name = "base";
}
