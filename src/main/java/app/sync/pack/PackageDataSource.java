/*
 * Declares a source of package data with no behaviour of its own: a string-keyed map of added
 * EntityData, a map of updated EntityMeta, an id, a settable name and a completion flag.
 */
package app.sync.pack;

import java.util.HashMap;
import java.util.Map;

import sms.sync.model.EntityData;
import sms.sync.model.EntityMeta;

public abstract interface PackageDataSource
{
  public abstract HashMap<String, EntityData> getAddedMap();
  
  public abstract String getId();
  
  public abstract boolean isComplete();
  
  public abstract void setAddedMap(Map<String, EntityData> paramMap);
  
  public abstract void setName(String paramString);
  
  public abstract Map<String, EntityMeta> getUpdatedMap();
  
  public abstract void setUpdatedMap(Map<String, EntityMeta> paramMap);
}
