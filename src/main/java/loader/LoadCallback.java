package loader;

import java.util.ArrayList;

public interface LoadCallback<T> {
    void onLoaded(ArrayList<T> infos);
}
