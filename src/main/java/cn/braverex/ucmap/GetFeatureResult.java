/*
 * Holds parallel vectors of names and feature classes, where index i of each describes the same
 * entry; getCount uses names only.
 */
package cn.braverex.ucmap;

import cn.braverex.gridgis.geodatabase.DynamicFeatureClass;

import java.util.Vector;

public class GetFeatureResult {
	public Vector names;
	public Vector fClasses;
	public GetFeatureResult(Vector names, Vector fClasses) {	this.names = names;
		this.fClasses = fClasses;
	}
	public int getCount(){	return names != null ? names.size() : 0;	}
	public DynamicFeatureClass getFeatureClass(int nIndex){
		// Indexes at or past the count give null.
		if (nIndex >= this.getCount()) return null;
		return (DynamicFeatureClass)fClasses.get(nIndex);
	}
	public String getName(int nIndex){ if(nIndex >= this.getCount()) return null;
		return (String)names.get(nIndex);
	}
}
