/*
 * Collects per-layer query parameters in creation order, with a feature limit defaulting to 100.
 * getParam returns null for indexes at or past the count.
 */
package cn.braverex.ucmap;

import java.util.Vector;

public class QueryParam {
	private Vector layerParams = new Vector();
	private int maxFeatures = 100;
	
	public QueryLayerParam createAndAddQueryLayerParam(String layerName){
		QueryLayerParam tmp = new QueryLayerParam(layerName);
		layerParams.addElement(tmp);
		return tmp;
	}
	
	public int getMaxFeatures() {
		return maxFeatures;
	}
	
	public QueryLayerParam getParam(int i){
		if (i >= layerParams.size())
			return null;
		return (QueryLayerParam)(layerParams.get(i));
	}
	
	public int getParamCount(){
		return layerParams.size();
	}
	
	public void setMaxFeatures(int maxFeatures) {
		this.maxFeatures = maxFeatures;
	}
}
