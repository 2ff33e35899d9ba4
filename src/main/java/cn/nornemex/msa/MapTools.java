package cn.nornemex.msa;

public enum MapTools {
	/** 平移 */		
	pan, 
	/** 测量 */
	ruler, 
	/** 标注点 */
	ADD_POINTS, 
	/** 自由选择 */
	SQUSELECT,
	/** 圆形选择 */
	CircleSelect,
	/** 历史轨迹回放 */
	HistoryRoute,
	/** 添加标注信息 */
	AddDrawMessage, 	
	/** 场景切换 */
	SceneChange
};
