/*
 * Pairs a name with an ArrayList of path strings, both set by the constructor.
 */
package model;

import java.util.ArrayList;

public class PathList {
    public String name;
    public ArrayList<String> paths;
    public PathList(String name,ArrayList<String> paths){
        this.name=name;
        this.paths=paths;
    }
}
