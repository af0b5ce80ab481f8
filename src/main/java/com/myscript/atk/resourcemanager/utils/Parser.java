/*
 * Base for string parsers: parse(File) reads the whole file as UTF-8 text and passes it to the
 * subclass's parse(String). fastSplit splits on a single char without regex.
 */
package com.myscript.atk.resourcemanager.utils;

import java.io.File;
import java.io.FileNotFoundException;

public abstract class Parser<T> {

    /*
     * To implement
     */

    public abstract T parse(String input);

    public T parse(File file) throws FileNotFoundException {
        return parse(IOUtils.fileToString(file));
    }

    protected String[] fastSplit(String strToSplit, char charSeparator) {
        if (strToSplit != null && strToSplit.length() != 0) {
            // A string of length n holds at most n + 1 parts
            String[] tempStrings = new String[strToSplit.length() + 1];
            int separatorIndex = strToSplit.indexOf(charSeparator);
            int tmpIndex = 0;
            int countString = 0;
            // Each pass stores the text before the next separator, so adjacent separators yield an
            // empty part.
            while (separatorIndex >= 0) {
                tempStrings[countString] = strToSplit.substring(tmpIndex, separatorIndex);
                tmpIndex = separatorIndex + 1;
                separatorIndex = strToSplit.indexOf(charSeparator, tmpIndex);
                countString++;
            }
            // Counts the tail after the last separator. For "a,,b" on ',' the result is {"a", "",
            // "b"}, and for "a," it is {"a", ""}.
            countString++;
            tempStrings[countString - 1] = strToSplit.substring(tmpIndex);
            String[] result = new String[countString];
            System.arraycopy(tempStrings, 0, result, 0, countString);
            return result;
        }
        return new String[0];
    }

}
