/*
 * Wraps an ArrayList of name strings and stores the given list reference itself.
 */
package model;

import java.util.ArrayList;

public class NameList {
    public ArrayList<String> names;
    public NameList(ArrayList<String> names){
        this.names =names;
    }
}
