package com.quasavik.component.date.swing.plaf.basic;

/**
 * The text a {@link DateFieldFormat} writes its fields into, changed without the
 * field-by-field checks of typing.
 */
interface DateFieldEditor {

    /** Returns the whole text, or null when it cannot be read. */
    String getFullText();

    /** Inserts text as it is. */
    void insertRaw(int offset, String str);

    /** Removes text as it is. */
    void removeRaw(int offset, int length);
}
