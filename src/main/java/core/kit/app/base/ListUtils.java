/*
 * Copies an array into a new, growable ArrayList, unlike the fixed-size view that Arrays.asList
 * returns.
 */
package core.kit.app.base;

import java.util.ArrayList;
import java.util.Arrays;

public class ListUtils {

    public static ArrayList<String> toList(String[] items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
