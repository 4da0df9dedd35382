/*
 * Reformats a date string from one SimpleDateFormat pattern to another, with both patterns fixed
 * when the converter is built.
 */
package ru.garnono.lk.dto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateConverter {
    String inputFormat;
    String outputFormat;

    public DateConverter(String inputFormat, String outputFormat) {
        this.inputFormat = inputFormat;
        this.outputFormat = outputFormat;
    }

    public String convertDate(String dateStr) {

        String inputPattern = this.inputFormat;
        String outputPattern = this.outputFormat;

        // Built anew on each call, so no formatter state is shared between calls.
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(dateStr);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

}
