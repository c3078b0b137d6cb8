/*
 * Serializable pair of an id and a name; WheelDataAdapter passes the id to WheelItem.setImage and
 * the name to setText.
 */
package wheel.data;

import java.io.Serializable;

public class WheelData implements Serializable {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "WheelData{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }
}
