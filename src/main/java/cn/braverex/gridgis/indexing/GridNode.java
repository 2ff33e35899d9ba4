package cn.braverex.gridgis.indexing;

/**
 * Holds one node's features as features[layerIndex][i], where layerIndex is the position in the
 * layer table.
 */
public class GridNode implements IGridNode{
    private int offset;
    boolean loaded;
    boolean edge;
    private int featureCount;
    private int length; 
    private IGridIndex father;
    private short[] layerCounts;
    public Object[][] features;

    /**
     * 格网对象的构造函数
     * @param offset 格网数据区的偏移量
     * @param featureCount 格网的要素总数
     * @param length 格网的数据长度
     * @param layerCounts 格网的图层要素数组
     * @param father 格网对象的父索引
     */
    public GridNode(int offset, int featureCount, int length, short[] layerCounts, IGridIndex father){
        // A node with no features stores nothing else and starts as loaded. father and layerCounts
        // stay null, so getInnerIndexByLayerId returns -1 and rebuild must not be called on it.
        if(featureCount > 0){
            this.offset = offset;
            this.featureCount = featureCount;
            this.length = length;
            this.father = father;
            this.layerCounts = layerCounts;
        }else{
            loaded = true;
        }
    }
    
    /**
     * 为格网增加要素
     * @param feature 要素对象
     * @param layerIndex 要素的所在图层索引
     * @param i 要素在图层索引中的存储位置
     */
    public void addFeature(Object feature, int layerIndex, int i){
        // rebuild must have run first. layerIndex is the table position, not the layer id.
        features[layerIndex][i] = feature;
    }
    
    /**
     * 清除格网中的要素
     */
    public final void clearFeatures(){
        // A node whose features were never built keeps its loaded flag, so feature-less nodes stay
        // loaded.
        if(features == null)return;
        loaded = false;
        features = null;
    }

    /**
     * 获取所有格网要素
     * @return 返回所有格网要素，数组的第一维是图层索引，第二维是图层的要素集合
     */
    public Object[][] getAll(){
        return features;
    }
    
    /**
     * 获取格网的父索引
     * @return 返回格网的父索引
     */
    public IGridIndex getFather(){
        return father;
    }

    /**
     * 获取格网的要素总数
     * @return 返回格网的要素总数
     */
    public final int getFeatureCount(){
        return featureCount;
    }

    /**
     * 获取格网在指定图层的要素数
     * @param layerId 图层id
     * @return 返回格网在指定图层的要素数
     */
    public final int getFeatureCountByLayerId(int layerId){
        // The argument is used directly as the first index into features, so features must be
        // built.
        if(features[layerId] == null)return 0;
        return features[layerId].length;
    }

    /**
     * 获取图层id对应的图层上的索引值
     * @param layerId 图层id
     * @return 返回图层id对应的图层上的索引值
     */
    public byte getInnerIndexByLayerId(int layerId){
        return father == null ? (byte)-1 : father.getLayerIndex(layerId);
    }
    
    /**
     * 获取格网的加载标志
     * @return 返回格网的加载标志
     */
    public final boolean getIsLoaded(){
        return loaded;
    }

    /**
     * 获取格网的数据长度
     * @return 返回格网的数据长度
     */
    public final int getLength(){
        return length;
    }

    /**
     * 获取格网数据区的偏移量
     * @return 返回格网数据区的偏移量
     */
    public final int getOffset(){
        return offset;
    }

    /**
     * 判断格网是否是边缘
     * @return 返回格网是否是边缘
     */
    public boolean isEdge(){
        return edge;
    }

    /**
     * 重新创建要素空间
     */
    public void rebuild(){
        features = null;
        // Layers with a zero count stay null, and getFeatureCountByLayerId reports 0 for them.
        features = new Object[layerCounts.length][];
        for(int i = 0; i < layerCounts.length; i++){
            if(layerCounts[i] == 0)continue;
            features[i] = new Object[layerCounts[i]];
        }
    }

    /**
     * 设置格网的加载标志
     * @param loaded 加载信息
     */
    public final void setIsLoaded(boolean loaded){
        this.loaded = loaded;
    }
}
