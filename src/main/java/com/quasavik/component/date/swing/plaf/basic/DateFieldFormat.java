package com.quasavik.component.date.swing.plaf.basic;

import com.quasavik.component.date.DateModel;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The fields of a date pattern laid out as text, each field at a known
 * position, with their values in a {@link DateModel}. Numeric fields are shown
 * as digits (a month by its number), the AM/PM field by its marker, and a
 * cleared field as a single space; the pattern's other letters are left out.
 * Changing the text of a field shifts the fields after it.
 */
class DateFieldFormat {

    /** Calendar field (Integer) of each DateFormat field (Integer) the format edits. */
    static final Hashtable fieldIndexes = new Hashtable();

    static {
        fieldIndexes.put(new Integer(DateFormat.YEAR_FIELD), new Integer(Calendar.YEAR));
        fieldIndexes.put(new Integer(DateFormat.MONTH_FIELD), new Integer(Calendar.MONTH));
        fieldIndexes.put(new Integer(DateFormat.DATE_FIELD), new Integer(Calendar.DAY_OF_MONTH));
        fieldIndexes.put(new Integer(DateFormat.HOUR_OF_DAY0_FIELD), new Integer(Calendar.HOUR_OF_DAY));
        fieldIndexes.put(new Integer(DateFormat.HOUR_OF_DAY1_FIELD), new Integer(Calendar.HOUR_OF_DAY));
        fieldIndexes.put(new Integer(DateFormat.HOUR0_FIELD), new Integer(Calendar.HOUR));
        fieldIndexes.put(new Integer(DateFormat.HOUR1_FIELD), new Integer(Calendar.HOUR));
        fieldIndexes.put(new Integer(DateFormat.MINUTE_FIELD), new Integer(Calendar.MINUTE));
        fieldIndexes.put(new Integer(DateFormat.SECOND_FIELD), new Integer(Calendar.SECOND));
        fieldIndexes.put(new Integer(DateFormat.AM_PM_FIELD), new Integer(Calendar.AM_PM));
    }

    /** Pattern letters of the fields above, in the order of their DateFormat fields. */
    private static final String LETTERS = "yMdkHmsahK"; //$NON-NLS-1$
    private static final int[] LETTER_FIELDS = {
        DateFormat.YEAR_FIELD, DateFormat.MONTH_FIELD, DateFormat.DATE_FIELD,
        DateFormat.HOUR_OF_DAY1_FIELD, DateFormat.HOUR_OF_DAY0_FIELD, DateFormat.MINUTE_FIELD,
        DateFormat.SECOND_FIELD, DateFormat.AM_PM_FIELD, DateFormat.HOUR1_FIELD,
        DateFormat.HOUR0_FIELD };

    private final SimpleDateFormat format;
    private final String[] amPmStrings;
    private DateModel dateModel;
    private DateFieldEditor editor;

    /** The literal text before each field, and after the last one. */
    private final Vector literals = new Vector();
    /** FieldPosition of each field, in text order. */
    private final Vector positions = new Vector();
    /** Pattern length of each field, in text order. */
    private final Vector widths = new Vector();

    DateFieldFormat(SimpleDateFormat format) {
        this.format = format;
        this.amPmStrings = new DateFormatSymbols().getAmPmStrings();
        String pattern = format.toPattern();
        StringBuffer literal = new StringBuffer();
        boolean quoted = false;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
                continue;
            }
            int letter = quoted ? -1 : LETTERS.indexOf(c);
            if (letter == -1) {
                if (quoted || !Character.isLetter(c)) {
                    literal.append(c);
                }
                continue;
            }
            int width = 1;
            while (i + 1 < pattern.length() && pattern.charAt(i + 1) == c) {
                i++;
                width++;
            }
            literals.addElement(literal.toString());
            literal = new StringBuffer();
            positions.addElement(new FieldPosition(LETTER_FIELDS[letter]));
            widths.addElement(new Integer(width));
        }
        literals.addElement(literal.toString());
        int[] calendarFields = new int[positions.size()];
        for (int i = 0; i < calendarFields.length; i++) {
            calendarFields[i] = calendarField(((FieldPosition) positions.elementAt(i)).getField());
        }
        dateModel = new DateModel(calendarFields, null);
    }

    void setEditor(DateFieldEditor editor) {
        this.editor = editor;
    }

    DateModel getDateModel() {
        return dateModel;
    }

    /**
     * Sets the date of the model and returns the text of all fields for it; a
     * null date clears every field.
     */
    String setDate(Date date) {
        dateModel.setDate(date);
        StringBuffer text = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        for (int i = 0; i < positions.size(); i++) {
            text.append((String) literals.elementAt(i));
            FieldPosition position = (FieldPosition) positions.elementAt(i);
            String fieldText = date == null ? " " : formatField(position.getField(), calendar, ((Integer) widths.elementAt(i)).intValue()); //$NON-NLS-1$
            position.setBeginIndex(text.length());
            text.append(fieldText);
            position.setEndIndex(text.length());
        }
        text.append((String) literals.lastElement());
        return text.toString();
    }

    private String formatField(int field, Calendar calendar, int width) {
        int value;
        switch (field) {
        case DateFormat.AM_PM_FIELD:
            return amPmStrings[calendar.get(Calendar.AM_PM)];
        case DateFormat.YEAR_FIELD:
            value = width == 2 ? calendar.get(Calendar.YEAR) % 100 : calendar.get(Calendar.YEAR);
            break;
        case DateFormat.MONTH_FIELD:
            value = calendar.get(Calendar.MONTH) + 1;
            break;
        case DateFormat.HOUR1_FIELD:
            value = calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR);
            break;
        case DateFormat.HOUR_OF_DAY1_FIELD:
            value = calendar.get(Calendar.HOUR_OF_DAY) == 0 ? 24 : calendar.get(Calendar.HOUR_OF_DAY);
            break;
        default:
            value = calendar.get(calendarField(field));
        }
        StringBuffer digits = new StringBuffer(Integer.toString(value));
        while (digits.length() < width) {
            digits.insert(0, '0');
        }
        return digits.toString();
    }

    /**
     * Returns the field at the offset, the end of a field excluded; null on
     * literal text.
     */
    FieldPosition getFieldPosition(int offset) {
        return getFieldPosition(offset, true);
    }

    /**
     * Returns the first field at the offset, or null on literal text.
     *
     * @param endExcluded <code>false</code> also counts the offset just after a
     *        field's last character, where typing continues the field
     */
    FieldPosition getFieldPosition(int offset, boolean endExcluded) {
        for (int i = 0; i < positions.size(); i++) {
            FieldPosition position = (FieldPosition) positions.elementAt(i);
            if (offset >= position.getBeginIndex()
                    && (offset < position.getEndIndex() || (!endExcluded && offset == position.getEndIndex()))) {
                return position;
            }
        }
        return null;
    }

    /** Returns the field after the one at the offset, or null if there is none. */
    FieldPosition getAdjacentFieldPosition(int offset) {
        FieldPosition position = getFieldPosition(offset, false);
        int index = positions.indexOf(position);
        if (index == -1 || index + 1 >= positions.size()) {
            return null;
        }
        return (FieldPosition) positions.elementAt(index + 1);
    }

    /** Returns the current text of a field. */
    String getFieldText(int field) {
        FieldPosition position = positionOf(field);
        return editor.getFullText().substring(position.getBeginIndex(), position.getEndIndex());
    }

    /**
     * Changes the text of a field: removes <code>removeLength</code> characters
     * at <code>removeOffset</code>, then inserts <code>text</code> at
     * <code>insertOffset</code>, both relative to the start of the field. The
     * fields after it move along.
     */
    void setFieldText(int field, int insertOffset, String text, int removeOffset, int removeLength) {
        FieldPosition position = positionOf(field);
        int begin = position.getBeginIndex();
        editor.removeRaw(begin + removeOffset, removeLength);
        editor.insertRaw(begin + insertOffset, text);
        int shift = text.length() - removeLength;
        position.setEndIndex(position.getEndIndex() + shift);
        for (int i = positions.indexOf(position) + 1; i < positions.size(); i++) {
            FieldPosition next = (FieldPosition) positions.elementAt(i);
            next.setBeginIndex(next.getBeginIndex() + shift);
            next.setEndIndex(next.getEndIndex() + shift);
        }
    }

    /**
     * Sets the value of a field in the model, as typed: months from 1, a two
     * digit year in the format's century, hours as the pattern counts them. The
     * AM/PM field takes Calendar.AM or PM and shows its marker.
     */
    void setFieldValue(int field, int value) {
        int calendarField = calendarField(field);
        switch (field) {
        case DateFormat.AM_PM_FIELD:
            FieldPosition position = positionOf(field);
            setFieldText(field, 0, amPmStrings[value], 0, position.getEndIndex() - position.getBeginIndex());
            break;
        case DateFormat.YEAR_FIELD:
            if (((Integer) widths.elementAt(positions.indexOf(positionOf(field)))).intValue() == 2 && value < 100) {
                Calendar start = Calendar.getInstance();
                start.setTime(format.get2DigitYearStart());
                int century = start.get(Calendar.YEAR) / 100 * 100;
                value += century + (century + value < start.get(Calendar.YEAR) ? 100 : 0);
            }
            break;
        case DateFormat.MONTH_FIELD:
            value--;
            break;
        case DateFormat.HOUR1_FIELD:
        case DateFormat.HOUR_OF_DAY1_FIELD:
            value = value == 12 && field == DateFormat.HOUR1_FIELD ? 0 : value == 24 ? 0 : value;
            break;
        }
        dateModel.set(calendarField, value);
    }

    String getFirstMarker() {
        return amPmStrings[Calendar.AM];
    }

    String getSecondMarker() {
        return amPmStrings[Calendar.PM];
    }

    private FieldPosition positionOf(int field) {
        for (int i = 0; i < positions.size(); i++) {
            if (((FieldPosition) positions.elementAt(i)).getField() == field) {
                return (FieldPosition) positions.elementAt(i);
            }
        }
        return null;
    }

    private static int calendarField(int field) {
        return ((Integer) fieldIndexes.get(new Integer(field))).intValue();
    }
}
