/*
 * Text document for a date field in which each edit targets one date field at a time. Every
 * insertion or removal is mapped through DateFieldFormat to the field under the offset and checked
 * against that field's range. It is then written back through setFieldText and setFieldValue
 * rather than stored as typed. insertString and remove each handle one character and recurse on
 * the rest, moving the shared caret as they go, so a pasted string or a multi-character deletion
 * becomes a run of single edits. The firing flag mutes insert events while a field is blanked, and
 * insertRaw and removeRaw reach PlainDocument's own editing directly, bypassing these rules.
 */
package com.quasavik.component.date.swing.plaf.basic;

import com.quasavik.component.date.DateModel;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.util.Calendar;
import java.util.Date;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.PlainDocument;

class DateFieldDocument extends PlainDocument implements DateFieldEditor {
    private DateFieldFormat fieldFormat;
    /**
     * While this is false, fireInsertUpdate drops insert events; remove clears it only around
     * blanking a one-character field.
     */
    private boolean firing;
    private Caret caret;
    
    
    public DateFieldDocument(Caret caret, DateFieldFormat fieldFormat) {
        this.caret = caret;
        firing = true;
        this.fieldFormat = fieldFormat;
    }
        
    
    /**
     * Accepts text only when it parses as an int between 0 and the field's maximum and has no more
     * digits than that maximum. For Calendar.MONTH, whose maximum is 12, "7" and "12" pass, "13"
     * is too large and "007" is too long.
     */
    private boolean isValidValue(String text, int fieldNumber) {
        try {
            Date date = fieldFormat.getDateModel().getDate();
            int value = Integer.parseInt(text);
            return value >= this.getMinValue() &&
                value <= this.getMaxValue(fieldNumber, date) &&
                text.length() <=
                ((Integer)this.getMaxValue(fieldNumber, date)).
                    toString().length();
        } catch (NumberFormatException e) { }
        
        return false;
    }
    
    
    /**
     * Year, month and hour use fixed caps. Other fields take their maximum from the current date
     * when one is set, so a day of month in a 30-day month caps at 30. Without a date they take
     * the largest value the calendar allows.
     */
    private static int getMaxValue(int fieldNumber, Date date) {
        Calendar calendar = Calendar.getInstance();
        if (fieldNumber == Calendar.YEAR) {
            return 9999;
        }
        if (fieldNumber == Calendar.MONTH) {
            return 12;
        }
        if (fieldNumber == Calendar.HOUR) {
            return 12;
        }
        if (date == null) {
            return calendar.getMaximum(fieldNumber);
        }
        else {
            calendar.setTime(date);
            return calendar.getActualMaximum(fieldNumber);
        }
    }
    
    
    private static int getMinValue() {
        return 0;
    }
    
    
    /**
     * Removes one character per call and recurses for the rest, counting length down to zero.
     */
    public final void remove(int offset, int length)
        throws BadLocationException {
        if ((offset == getLength()) || (length == 0)) {
            return;
        }
        caret.setDot(offset);
        FieldPosition position = fieldFormat.getFieldPosition(offset);
        // No field at this offset means a separator; it is kept, and the deletion moves on to the
        // next character.
        if (position == null) {
            remove(offset + 1, length - 1);
            return;
        }
        int beginIndex = position.getBeginIndex();
        // Making endIndex inclusive means equal indexes mark a field one character wide.
        int endIndex = position.getEndIndex() - 1;
        // fieldIndexes translates the DateFormat field id into the Calendar field number that the
        // date model uses.
        int fieldNumber = ((Integer)(DateFieldFormat.fieldIndexes.get(
            new Integer(position.getField())))).intValue();
        // A one-character field is not shortened. It is replaced with a space and its value is
        // cleared in the date model, with firing off so that the replacement raises no insert
        // event.
        if (beginIndex == endIndex) {
            firing = false;
            fieldFormat.setFieldText(position.getField(), 0, " ", 0, 1);
            fieldFormat.getDateModel().clear(fieldNumber);
            firing = true;
            remove(offset + 1, length - 1);
            return;
        }
        // A wider field loses the character at the caret's position inside it, and the remaining
        // digits are parsed back into the field value.
        fieldFormat.setFieldText(position.getField(), 0, "",
            offset - position.getBeginIndex(), 1);
        String str = fieldFormat.getFieldText(position.getField());
        // If the shortened text does not parse, for example when it is now empty, the value is
        // left as it was. The finally block still continues the deletion at the same offset, where
        // the next character now sits.
        try {
            fieldFormat.setFieldValue(position.getField(),
                Integer.parseInt(str));
        } catch (Exception e) {
            return;
        } finally {
            remove(offset, length - 1);
        }
    }
    
    
    /**
     * Handles the first character of str and recurses with the rest at the offset where the next
     * character belongs. An offset one past the end or an empty string ends the recursion.
     */
    public final void insertString(int offset, String str,
        AttributeSet attributes) throws BadLocationException {
        if ((offset == getLength() + 1) || (str.length() == 0)) {
            return;
        }
        caret.setDot(offset);
        FieldPosition position = fieldFormat
            .getFieldPosition(offset, false);
        boolean newCharacterIsSpace = false;
        if (position != null) {
            DateModel dateModel = fieldFormat.getDateModel();
            int fieldNumber = ((Integer)(DateFieldFormat.fieldIndexes.get(
                new Integer(position.getField())))).intValue();
            StringBuffer buffer = new StringBuffer(this.getFullText());
            char newCharacter = str.charAt(0);
            String newString = str.substring(1);
            // A non-digit is used only as a separator that closes a field or as an AM/PM letter;
            // otherwise it is skipped.
            if (!Character.isDigit(newCharacter)) {
                // Typing the separator that follows the field commits the digits left of the caret
                // as the field's value and moves the caret past the separator. If those digits are
                // not valid, nothing changes and the rest of str is not inserted.
                if (endsWithChar(offset, newCharacter)) {
                    String candidate = buffer.substring(position
                            .getBeginIndex(), offset);
                    if (isValidValue(candidate, fieldNumber)) {
                        fieldFormat.setFieldText(position.getField(), 0,
                            candidate, 0,
                            position.getEndIndex()
                            - position.getBeginIndex());
                        fieldFormat.setFieldValue(position.getField(),
                            Integer.parseInt(candidate));
                        caret.setDot(offset + 1);
                        this.insertString(position.getEndIndex() + 1,
                            newString, null);
                    }
                    return;
                }
                else {
                    // At the end of a field that is directly followed by the AM/PM field, the
                    // letter is redirected to that field's start.
                    if ((position.getEndIndex() == offset) &&
                            (fieldFormat.getAdjacentFieldPosition(offset) != null) &&
                            (fieldFormat.getAdjacentFieldPosition(offset).getField()
                            == DateFormat.AM_PM_FIELD)) {
                        insertString
                            (fieldFormat.getAdjacentFieldPosition(offset)
                             .getBeginIndex(), str, attributes);
                        return;
                    }
                    // Only the first letter of each marker counts, in either case. A match with
                    // the first marker sets AM and a match with the second sets PM; any other
                    // letter just moves the caret on.
                    if (position.getField() == DateFormat.AM_PM_FIELD) {
                        String firstChar = fieldFormat.getFirstMarker();
                        String secondChar = fieldFormat.getSecondMarker();
                        if (newCharacter == firstChar.toLowerCase()
                            .charAt(0) ||
                                newCharacter == firstChar.toUpperCase()
                                .charAt(0)) {
                            fieldFormat.setFieldValue(position.getField(),
                                Calendar.AM);
                            caret.setDot(offset + 1);
                            this.insertString(position.getEndIndex() + 1,
                                newString, null);
                            return;
                        }
                        else if (newCharacter == secondChar.toLowerCase()
                                .charAt(0) ||
                                newCharacter == secondChar.toUpperCase()
                                .charAt(0)) {
                            fieldFormat.setFieldValue(position.getField(),
                                Calendar.PM);
                            caret.setDot(offset + 1);
                            this.insertString(position.getEndIndex() + 1,
                                newString, null);
                            return;
                        }
                        else {
                            caret.setDot(offset + 1);
                            return;
                        }
                    }
                    else {
                        // Any other non-digit is skipped, and the remaining characters go in at
                        // the same offset.
                        this.insertString(offset, newString, null);
                        return;
                    }
                }
            }
            String text = buffer.substring(position.getBeginIndex(),
                position.getEndIndex());
            // An unset field takes a single valid digit as its whole text, and input continues
            // after the field.
            if (!dateModel.isSet(fieldNumber)) {
                String candidate = "" + newCharacter;
                if (isValidValue(candidate, fieldNumber)) {
                    fieldFormat.setFieldText(position.getField(), 0,
                        "" + newCharacter, 0, 1);
                    fieldFormat.setFieldValue(position.getField(),
                        Integer.parseInt("" + newCharacter));
                    this.insertString(position.getEndIndex(), newString,
                        null);
                    return;
                }
            }
            else {
                // For a set field the digit is inserted at the caret, and the longest valid prefix
                // of the result is kept, trying lengths from the full length down to caretOffset +
                // 1. Characters after that prefix are dropped. For a day field "1" with the caret
                // after it, typing 5 gives "15", which is valid and kept.
                boolean validValueFound = false;
                int caretOffset = offset - position.getBeginIndex();
                StringBuffer fieldBuffer = new StringBuffer(text);
                fieldBuffer.insert(caretOffset, newCharacter);
                int i = fieldBuffer.length();
                while (!validValueFound && i > caretOffset) {
                    try {
                        if (isValidValue(fieldBuffer.substring(0, i),
                                fieldNumber)) {
                            int len = fieldBuffer.length() - i;
                            fieldFormat.setFieldText(position.getField(),
                                caretOffset, "" + newCharacter, i - 1, len);
                            fieldFormat.setFieldValue(position.getField(),
                                Integer.parseInt(fieldBuffer.substring(0, i)));
                            this.insertString(offset + 1, newString, null);
                            validValueFound = true;
                        }
                    } catch (Exception e) { }
                    i--;
                }
                // No prefix fit. Take a month field "12" with the caret at 1: typing 5 gives "152"
                // and then "15", both above 12. A caret inside the field then replaces the whole
                // field with "5". A caret at the field's end instead passes the digit on to the
                // next position.
                if (!validValueFound) {
                    if (caretOffset != text.length()) {
                        if (isValidValue(newCharacter + "", fieldNumber)) {
                            fieldFormat.setFieldText(position.getField(),
                                0, "" + newCharacter, 0,
                                position.getEndIndex()
                                - position.getBeginIndex());
                            fieldFormat.setFieldValue(position.getField(),
                                Integer.parseInt("" + newCharacter));
                            this.insertString(position.getEndIndex(),
                                newString, null);
                            return;
                        }
                    }
                    else {
                        newCharacterIsSpace = true;
                    }
                }
            }
        }
        else {
            newCharacterIsSpace = true;
        }
        // No field accepted the text here: move on and retry one position further
        if (newCharacterIsSpace) {
            if (caret != null ) {
                caret.setDot(offset+1);
            }
            this.insertString(offset + 1, str, attributes);
        }
    }
    
    
    /**
     * True when the character just after the field at offset equals expectedCharacter. False when
     * that position is past the end of the text or the text cannot be read.
     */
    private boolean endsWithChar(int offset, char expectedCharacter) {
        String text = this.getFullText();
        if (text == null) {
            return false;
        }
        FieldPosition position = fieldFormat.getFieldPosition(offset, false);
        try {
            char character = text.charAt(position.getEndIndex());
            if (character == expectedCharacter) {
                return true;
            }
        } catch (StringIndexOutOfBoundsException e) { }
        return false;
    }
    
    
    protected final void fireInsertUpdate(DocumentEvent e) {
        if (firing) {
            super.fireInsertUpdate(e);
        }
    }
    
    
    /**
     * Returns the whole document text, or null when getText fails.
     */
    public final String getFullText() {
        try {
            return getText(0, getLength());
        } catch (Exception e) { }
        return null;
    }
    
    
    /**
     * Calls PlainDocument's insertion directly, skipping the per-field handling in insertString;
     * any exception is ignored.
     */
    public final void insertRaw(int offset, String str) {
        try {
            super.insertString(offset, str, null);
        } catch (Exception e) { }
    }
    
    
    /**
     * Calls PlainDocument's removal directly, skipping the per-field handling in remove; any
     * exception is ignored.
     */
    public final void removeRaw(int offset, int length) {
        try {
            super.remove(offset, length);
        } catch (Exception e) { }
    }
}
