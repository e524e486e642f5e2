/*
 * Stores chart attributes as a map from string keys to untyped values and reads them back as typed
 * values. A new container starts with its parent's entries, copied by union, so later set calls
 * override them without changing the parent. Each typed getter casts the stored object and returns
 * the given default (or 0, false or null) when the key is absent or holds another boxed type.
 */
package com.allario.libs.canvaschart.attrs;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ChartAttrContainer
{
	private Map<String, Object> mMap = null;
	
	public ChartAttrContainer(ChartAttrContainer parent)
	{
		mMap = new HashMap<String,Object>();
		if (parent != null)
			union(parent);
	}
	
	public ChartAttrContainer()
	{
		this(null);
	}
	
	public void set(String key, Object value){
		mMap.put(key, value);
	}
	
	public int getInt(String key, int defaultValue){
		Object o = mMap.get(key);
		if(o != null)
			try{
				// This cast only unboxes an Integer, so a stored Long or Double throws
				// ClassCastException and the default comes back.
				defaultValue = (int)o;
			}
			catch(ClassCastException ex){
			}
		return defaultValue;
	}
	
	public int getInt(String key){
		return getInt(key, 0);
	}
	
	public double getDouble(String key, double defaultValue){
		Object o = mMap.get(key);
		if(o != null)
			try{
				// This cast needs a Double, so an Integer 5 stored here yields the default, not
				// 5.0.
				defaultValue = (double)o;
			}
			catch(ClassCastException ex){}
		return defaultValue;
	}
	
	public double getDouble(String key){
		return getDouble(key, 0);
	}
	
	public float getFloat(String key, float defaultValue){
		Object o = mMap.get(key);
		if(o != null)
			try{
				defaultValue = (float)o;
			}
			catch(ClassCastException ex){}
		return defaultValue;
	}
	
	public float getFloat(String key){
		return getFloat(key, 0);
	}
	
	public boolean getBoolean(String key, boolean defaultValue){
		Object o = mMap.get(key);
		if(o != null)
			try{
				defaultValue = (boolean)o;
			}
			catch(ClassCastException ex){}
		return defaultValue;
	}
	
	public String getString(String key){
		return getString(key, null);
	}

    public String getString(String key, String defaultValue){
        Object o = mMap.get(key);
        if(o != null) {
            try {
                defaultValue = (String) o;
            } catch (ClassCastException ex) {
            }
        }
        return defaultValue;
    }

	public boolean getBoolean(String key){
		return getBoolean(key, false);
	}
	
	public Object get(String key){
		return mMap.get(key);
	}
	
	/**
	 * Returns the live map, so changes made through it change this container.
	 */
	public Map<String,Object> getMap() { return mMap; }
	
	public Set<Map.Entry<String, Object>> getEntrySet() { return mMap.entrySet(); }
	
	/**
	 * Copies every parent entry into this map and replaces values that share a key.
	 */
	public void union(ChartAttrContainer parent)
	{
		Set<Map.Entry<String, Object>> entriySet = parent.getEntrySet();
		for(Map.Entry<String, Object> entry : entriySet)
		{
			set(entry.getKey(), entry.getValue());
		}
	}

}
