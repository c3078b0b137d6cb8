package model;

import java.util.List;

/**
 * Photos handed to a grid to show, with the option that names the load.
 */
public class PhotoLoadRequest<T> {
    public final List<T> images;
    public final String option;

    public PhotoLoadRequest(List<T> images, String option) {
        this.images = images;
        this.option = option;
    }
}
