/*
 * Selects the model/id pairs whose table model reports the requested storage location, keeping
 * input order and returning them in a new list.
 */
package bratetec;

import android.util.Pair;

import com.tencent.ep.storage.api.DBService;
import com.tencent.ep.storage.api.TableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据存放位置对模型进行过滤
 */
public class ModelFilter
{
    /**
     * An empty input gives an empty list; a null list or a null model throws NullPointerException.
     */
    public static List<Pair<TableModel,Integer>> filterByKind(List<Pair<TableModel,Integer>> inputs, TableModel.Location kind, DBService dbService)
    {
        List<Pair<TableModel,Integer>> out = new ArrayList<Pair<TableModel,Integer>>();
        for (Pair<TableModel,Integer> input : inputs)
        {
            TableModel model = input.first;
            if(model.getLocation() != kind){
                continue;
            }
            Pair<TableModel,Integer> item = new Pair<TableModel, Integer>(model,input.second);
            out.add(item);
        }
        return out;
    }
}
