/*
 * Builds the per-layer parts of a query: an attribute filter and a spatial filter, each kept as a
 * growing string of OGC Filter XML fragments, plus lists of field names to return and to order by.
 * Callers open logical groups with the Begin methods, add predicates with the Insert methods and
 * close groups with the matching End methods. The class only concatenates, so the caller must pair
 * and nest these calls correctly. Insert methods turn an enum operator into a fixed case number
 * through lazily built static tables. They return false and leave the filter untouched when a
 * required argument is null or the operator has no case.
 */
package cn.braverex.ucmap;

import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;

import java.util.Locale;
import java.util.Vector;

public class QueryLayerParam {
	/**
	 * Raw Vector of field-name strings in insertion order, filled only through addReturnField; the
	 * getter hands out this same Vector, so callers that change it change this object.
	 */
	private Vector returnFields = new Vector();
	private Vector orderbyFields = new Vector();
	private String layerName;
	/**
	 * Starts empty and is extended only by appending, so it holds a sequence of sibling fragments
	 * with no enclosing root element around them.
	 */
	private String attFilter = new String("");
	private String spatialFilter = new String("");
	/**
	 * Both lookup tables stay null until their getter first runs, then are shared by every
	 * instance.
	 */
	private static int[] spatialOpCodes;
	private static int[] comparisonOpCodes;
	
	public QueryLayerParam(String layerName) {
		this.layerName = layerName;
	}
	
	// Lazily maps each operator's ordinal to the case number used in SpatialFilterInsert
	private static int[] getSpatialOpCodes(){
        // The static field is read once into a local so the null test and the return use the same
        // array; if two threads build concurrently, each fills an identical table and either may
        // be stored.
        int[] tmp = spatialOpCodes;
        if (tmp == null){
                // Sized by the enum's constant count; any constant not assigned below keeps code
                // 0, which reaches the default branch of SpatialFilterInsert and makes it return
                // false.
                tmp = new int[SpatialOperator.values().length];
                // Each assignment has its own try because a NoSuchFieldError for one constant
                // missing at run time must skip only that entry, not the rest of the table.
                try {
                        tmp[SpatialOperator.BBOX.ordinal()] = 11;
                } catch (NoSuchFieldError ex) {}
                try {
                        tmp[SpatialOperator.Beyond.ordinal()] = 10;
                } catch (NoSuchFieldError ex) {}
                try {
                        tmp[SpatialOperator.Contains.ordinal()] = 8;
                } catch (NoSuchFieldError ex) {}
                try {
                        tmp[SpatialOperator.Crosses.ordinal()] = 6;
                } catch (NoSuchFieldError ex) {}
                try {
                        tmp[SpatialOperator.DWithin.ordinal()] = 9;
                } catch (NoSuchFieldError ex) {}
                try {
                        tmp[SpatialOperator.Disjoint.ordinal()] = 2;
                } catch (NoSuchFieldError ex) {}
                try {
                        tmp[SpatialOperator.Equals.ordinal()] = 1;
                } catch (NoSuchFieldError ex) {}
                try {
                        tmp[SpatialOperator.Intersects.ordinal()] = 7;
                } catch (NoSuchFieldError ex) {}
                try {
                        tmp[SpatialOperator.Overlaps.ordinal()] = 5;
                } catch (NoSuchFieldError ex) {}
                try {
                        tmp[SpatialOperator.Touches.ordinal()] = 3;
                } catch (NoSuchFieldError ex) {}
                try {
                        tmp[SpatialOperator.Within.ordinal()] = 4;
                } catch (NoSuchFieldError ex) {}
                // Stored only after every entry is set, so no caller sees a partly filled table
                // through this field.
                spatialOpCodes = tmp;
        }
        return tmp;
	}
	
	// Lazily maps each operator's ordinal to the case number used in AttFilterInsert
	private static int[] getComparisonOpCodes(){
        int[] tmp = comparisonOpCodes;
        if (tmp == null){
                // Two enum names per predicate map to paired codes, e.g. Equal gives 10 and
                // PropertyIsEqualTo gives 1, and both codes share one case in AttFilterInsert.
                tmp = new int[ComparisonOperator.values().length];
                try {
                        tmp[ComparisonOperator.Between.ordinal()] = 18;
                } catch (NoSuchFieldError ex) {}
                try {
                        tmp[ComparisonOperator.Equal.ordinal()] = 10;
                } catch (NoSuchFieldError ex) {}
                try {
                        tmp[ComparisonOperator.Greater.ordinal()] = 13;
                } catch (NoSuchFieldError ex) {}
                try {
                        tmp[ComparisonOperator.GreaterOrEqual.ordinal()] = 15;
                } catch (NoSuchFieldError ex) {}
                try {
                        tmp[ComparisonOperator.IsNull.ordinal()] = 17;
                } catch (NoSuchFieldError ex) {}
                try {
                        tmp[ComparisonOperator.Less.ordinal()] = 12;
                } catch (NoSuchFieldError ex) {}
                try {
                        tmp[ComparisonOperator.LessOrEqual.ordinal()] = 14;
                } catch (NoSuchFieldError ex) {}
                try {
                        tmp[ComparisonOperator.Like.ordinal()] = 16;
                } catch (NoSuchFieldError ex) {}
                try {
                        tmp[ComparisonOperator.NotEqual.ordinal()] = 11;
                } catch (NoSuchFieldError ex) {}
                try {
                        tmp[ComparisonOperator.PropertyIsBetween.ordinal()] = 9;
                } catch (NoSuchFieldError ex) {}
                try {
                        tmp[ComparisonOperator.PropertyIsEqualTo.ordinal()] = 1;
                } catch (NoSuchFieldError ex) {}
                try {
                        tmp[ComparisonOperator.PropertyIsGreaterThan.ordinal()] = 4;
                } catch (NoSuchFieldError ex) {}
                try {
                        tmp[ComparisonOperator.PropertyIsGreaterThanOrEqualTo.ordinal()] = 6;
                } catch (NoSuchFieldError ex) {}
                try {
                        tmp[ComparisonOperator.PropertyIsLessThan.ordinal()] = 3;
                } catch (NoSuchFieldError ex) {}
                try {
                        tmp[ComparisonOperator.PropertyIsLessThanOrEqualTo.ordinal()] = 5;
                } catch (NoSuchFieldError ex) {}
                try {
                        tmp[ComparisonOperator.PropertyIsLike.ordinal()] = 7;
                } catch (NoSuchFieldError ex) {}
                try {
                        tmp[ComparisonOperator.PropertyIsNotEqualTo.ordinal()] = 2;
                } catch (NoSuchFieldError ex) {}
                try {
                        tmp[ComparisonOperator.PropertyIsNull.ordinal()] = 8;
                } catch (NoSuchFieldError ex) {}
                comparisonOpCodes = tmp;
        }
        return tmp;
	}
	
	/**
	 * The six attribute Begin/End methods append only a bare opening or closing logical tag; e.g.
	 * BeginAnd, two Inserts, EndAnd yields an And element wrapping both predicates.
	 */
	public void AttFilterBeginAnd(){
		attFilter += "<ogc:And>";
	}
	
	public void AttFilterBeginNot(){
		attFilter += "<ogc:Not>";
	}
	
	public void AttFilterBeginOr(){
		attFilter += "<ogc:Or>";
	}
	
	public void AttFilterEndAnd(){
		attFilter += "</ogc:And>";
	}
	
	public void AttFilterEndNot(){
		attFilter += "</ogc:Not>";
	}
	
	public void AttFilterEndOr(){
		attFilter += "</ogc:Or>";
	}
	
	/**
	 * Appends one comparison predicate and returns true, or returns false with attFilter
	 * unchanged. Example: ("POP", Greater, "100", null) looks up code 13 and appends
	 * PropertyIsGreaterThan with PropertyName POP and the escaped "100" as its Literal. propName
	 * is inserted without escaping.
	 */
	public boolean AttFilterInsert(String propName, ComparisonOperator oper, String value1, String value2){
		String tmp = null;
		// Escaping runs before the null checks, so the checks below test the values returned here.
		value1 = GMLWriter.escapeXml(value1);
		value2 = GMLWriter.escapeXml(value2);
		// A null oper throws NullPointerException at ordinal() instead of returning false.
		switch (getComparisonOpCodes()[oper.ordinal()]){
		case 1:	//ComparisonOperator.PropertyIsEqualTo
		case 10: //ComparisonOperator.Equal
			// Single-value comparisons need propName and value1 only; value2 is ignored.
			if (propName == null || value1 == null)
				return false;
			tmp = String.format("<ogc:PropertyIsEqualTo><ogc:PropertyName>%s</ogc:PropertyName><ogc:Literal>%s</ogc:Literal></ogc:PropertyIsEqualTo>", propName, value1);
			break;
		case 2:	//ComparisonOperator.PropertyIsNotEqualTo
		case 11: //ComparisonOperator.NotEqual
			if (propName == null || value1 == null)
				return false;
			tmp = String.format("<ogc:PropertyIsNotEqualTo><ogc:PropertyName>%s</ogc:PropertyName><ogc:Literal>%s</ogc:Literal></ogc:PropertyIsNotEqualTo>", propName, value1);
			break;
		case 3:	//ComparisonOperator.PropertyIsLessThan
		case 12: //ComparisonOperator.Less
			if (propName == null || value1 == null)
				return false;
			tmp = String.format("<ogc:PropertyIsLessThan><ogc:PropertyName>%s</ogc:PropertyName><ogc:Literal>%s</ogc:Literal></ogc:PropertyIsLessThan>", propName, value1);
			break;
		case 4:	//ComparisonOperator.PropertyIsGreaterThan
		case 13: //ComparisonOperator.Greater
			if (propName == null || value1 == null)
				return false;
			tmp = String.format("<ogc:PropertyIsGreaterThan><ogc:PropertyName>%s</ogc:PropertyName><ogc:Literal>%s</ogc:Literal></ogc:PropertyIsGreaterThan>", propName, value1);
			break;
		case 5:	//ComparisonOperator.PropertyIsLessThanOrEqualTo
		case 14: //ComparisonOperator.LessOrEqual
			if (propName == null || value1 == null)
				return false;
			tmp = String.format("<ogc:PropertyIsLessThanOrEqualTo><ogc:PropertyName>%s</ogc:PropertyName><ogc:Literal>%s</ogc:Literal></ogc:PropertyIsLessThanOrEqualTo>", propName, value1);
			break;
		case 6:	//ComparisonOperator.PropertyIsGreaterThanOrEqualTo
		case 15: //ComparisonOperator.GreaterOrEqual
			if (propName == null || value1 == null)
				return false;
			tmp = String.format("<ogc:PropertyIsGreaterThanOrEqualTo><ogc:PropertyName>%s</ogc:PropertyName><ogc:Literal>%s</ogc:Literal></ogc:PropertyIsGreaterThanOrEqualTo>", propName, value1);
			break;
		case 7:	//ComparisonOperator.PropertyIsLike
		case 16: //ComparisonOperator.Like
			if (propName == null || value1 == null)
				return false;
			// In the Like pattern, * matches any run of characters, ? matches one character, and
			// backslash escapes; the Java literal \"\\\" produces escapeChar="\" in the output.
			tmp = String.format("<ogc:PropertyIsLike wildCard=\"*\" singleChar=\"?\" escapeChar=\"\\\"><ogc:PropertyName>%s</ogc:PropertyName><ogc:Literal>%s</ogc:Literal></ogc:PropertyIsLike>", propName, value1);
			break;
		case 8:	//ComparisonOperator.PropertyIsNull
		case 17: //ComparisonOperator.IsNull
			// IsNull needs only the property name; both values are ignored.
			if (propName == null)
				return false;
			tmp = String.format("<ogc:PropertyIsNull><ogc:PropertyName>%s</ogc:PropertyName></ogc:PropertyIsNull>", propName);
			break;
		case 9:	//ComparisonOperator.PropertyIsBetween
		case 18: //ComparisonOperator.Between
			// Between needs both bounds: value1 becomes the lower and value2 the upper boundary,
			// and their order is not compared.
			if (propName == null || value1 == null || value2 == null)
				return false;
			tmp = String.format("<ogc:PropertyIsBetween><ogc:PropertyName>%s</ogc:PropertyName><ogc:LowerBoundary>%s</ogc:LowerBoundary><ogc:UpperBoundary>%s</ogc:UpperBoundary></ogc:PropertyIsBetween>", propName, value1, value2);
			break;
		// Reached for code 0, i.e. for any enum constant with no entry in the table.
		default:
			return false;
		}
		attFilter += tmp;
		return true;
	}
	
	/**
	 * The six spatial Begin/End methods work like the attribute ones but append to spatialFilter,
	 * so each filter keeps its own separate nesting.
	 */
	public void SpatialFilterBeginAnd(){
		spatialFilter += "<ogc:And>";
	}
	
	public void SpatialFilterBeginNot(){
		spatialFilter += "<ogc:Not>";
	}
	
	public void SpatialFilterBeginOr(){
		spatialFilter += "<ogc:Or>";
	}
	
	public void SpatialFilterEndAnd(){
		spatialFilter += "</ogc:And>";
	}
	
	public void SpatialFilterEndNot(){
		spatialFilter += "</ogc:Not>";
	}
	
	public void SpatialFilterEndOr(){
		spatialFilter += "</ogc:Or>";
	}

	/**
	 * propName and srs are required by every operator and are checked before the switch. Geometry
	 * operators serialize geom through GMLWriter.toGML3 using srs, precision and isGridsgis; bbox
	 * is used only by BBOX and distance only by DWithin and Beyond. propName is inserted without
	 * escaping.
	 */
	public boolean SpatialFilterInsert(SpatialOperator oper, IGeometry geom,	IEnvelope bbox, float distance, String propName, String srs, int precision, boolean isGridsgis){
		if (propName == null || srs == null)
			return false;
		String tmp = null;
		// A null oper throws NullPointerException at ordinal() instead of returning false.
		switch (getSpatialOpCodes()[oper.ordinal()]){
		case 1:	//SpatialOperator.Equals
			if (geom == null)
				return false;
			tmp = String.format("<ogc:Equals><ogc:PropertyName>%s</ogc:PropertyName>%s</ogc:Equals>", propName, GMLWriter.toGML3(geom, srs, precision, isGridsgis));
			spatialFilter += tmp;
			break;
		case 2:	//SpatialOperator.Disjoint
			if (geom == null)
				return false;
			tmp = String.format("<ogc:Disjoint><ogc:PropertyName>%s</ogc:PropertyName>%s</ogc:Disjoint>", propName, GMLWriter.toGML3(geom, srs, precision, isGridsgis));
			spatialFilter += tmp;
			break;
		case 3:	//SpatialOperator.Touches
			if (geom == null)
				return false;
			tmp = String.format("<ogc:Touches><ogc:PropertyName>%s</ogc:PropertyName>%s</ogc:Touches>", propName, GMLWriter.toGML3(geom, srs, precision, isGridsgis));
			spatialFilter += tmp;
			break;
		case 4:	//SpatialOperator.Within
			if (geom == null)
				return false;
			tmp = String.format("<ogc:Within><ogc:PropertyName>%s</ogc:PropertyName>%s</ogc:Within>", propName, GMLWriter.toGML3(geom, srs, precision, isGridsgis));
			spatialFilter += tmp;
			break;
		case 5:	//SpatialOperator.Overlaps
			if (geom == null)
				return false;
			tmp = String.format("<ogc:Overlaps><ogc:PropertyName>%s</ogc:PropertyName>%s</ogc:Overlaps>", propName, GMLWriter.toGML3(geom, srs, precision, isGridsgis));
			spatialFilter += tmp;
			break;
		case 6:	//SpatialOperator.Crosses
			if (geom == null)
				return false;
			tmp = String.format("<ogc:Crosses><ogc:PropertyName>%s</ogc:PropertyName>%s</ogc:Crosses>", propName, GMLWriter.toGML3(geom, srs, precision, isGridsgis));
			spatialFilter += tmp;
			break;
		case 7:	//SpatialOperator.Intersects
			if (geom == null)
				return false;
			tmp = String.format("<ogc:Intersects><ogc:PropertyName>%s</ogc:PropertyName>%s</ogc:Intersects>", propName, GMLWriter.toGML3(geom, srs, precision, isGridsgis));
			spatialFilter += tmp;
			break;
		case 8:	//SpatialOperator.Contains
			if (geom == null)
				return false;
			tmp = String.format("<ogc:Contains><ogc:PropertyName>%s</ogc:PropertyName>%s</ogc:Contains>", propName, GMLWriter.toGML3(geom, srs, precision, isGridsgis));
			spatialFilter += tmp;
			break;
		case 9:	//SpatialOperator.DWithin
			if (geom == null)
				return false;
			// Locale.ROOT keeps the decimal separator a period whatever the default locale; %f
			// prints six decimals, e.g. distance 25.5 becomes "25.500000". Units are always
			// written as metres.
			tmp = String.format(Locale.ROOT, "<ogc:DWithin><ogc:PropertyName>%s</ogc:PropertyName>%s<ogc:Distance units=\"m\">%f</ogc:Distance></ogc:DWithin>", propName, GMLWriter.toGML3(geom, srs, precision, isGridsgis), distance);
			spatialFilter += tmp;
			break;
		case 10:	//SpatialOperator.Beyond
			if (geom == null)
				return false;
			tmp = String.format(Locale.ROOT, "<ogc:Beyond><ogc:PropertyName>%s</ogc:PropertyName>%s<ogc:Distance units=\"m\">%f</ogc:Distance></ogc:Beyond>", propName, GMLWriter.toGML3(geom, srs, precision, isGridsgis), distance);
			spatialFilter += tmp;
			break;
		case 11:	//SpatialOperator.BBOX
			if (bbox == null)
				return false;
			// Corner order depends on isGridsgis. With x 100..110 and y 30..35, the false branch
			// writes lowerCorner "100.000000 30.000000"; the true branch swaps each pair to
			// "30.000000 100.000000". Here srs is written raw into the srsName attribute.
			if (!isGridsgis)
				tmp = String.format(Locale.ROOT, "<ogc:BBOX><ogc:PropertyName>%s</ogc:PropertyName><gml:Envelope srsName=\"%s\"><gml:lowerCorner>%f %f</gml:lowerCorner><gml:upperCorner>%f %f</gml:upperCorner></gml:Envelope></ogc:BBOX>", propName, srs, bbox.getXMin(), bbox.getYMin(), bbox.getXMax(), bbox.getYMax());
			else
				tmp = String.format(Locale.ROOT, "<ogc:BBOX><ogc:PropertyName>%s</ogc:PropertyName><gml:Envelope srsName=\"%s\"><gml:lowerCorner>%f %f</gml:lowerCorner><gml:upperCorner>%f %f</gml:upperCorner></gml:Envelope></ogc:BBOX>", propName, srs, bbox.getYMin(), bbox.getXMin(), bbox.getYMax(), bbox.getXMax());
			spatialFilter += tmp;
			break;
		// Unmapped operators return false, and spatialFilter is unchanged because each case
		// appends only after its checks pass.
		default:
			return false;
		}
		
		return true;
	}

	/**
	 * Null names are skipped; duplicates are kept and insertion order is preserved.
	 */
	public void addOrderbyField(String field){
		if (field != null)
			orderbyFields.addElement(field);
	}
	
	public void addReturnField(String field){
		if (field != null)
			returnFields.addElement(field);
	}

	public String getAttFilter() {
		return attFilter;
	}

	public String getLayerName() {
		return layerName;
	}

	/**
	 * Returns the live Vector, not a copy.
	 */
	public Vector getOrderbyFields() {
		return orderbyFields;
	}

	public Vector getReturnFields() {
		return returnFields;
	}

	public String getSpatialFilter() {
		return spatialFilter;
	}

	/**
	 * Replaces everything built so far; later Begin, Insert and End calls append to this new
	 * value.
	 */
	public void setAttFilter(String attFilter) {
		this.attFilter = attFilter;
	}

	public void setSpatialFilter(String spatialFilter) {
		this.spatialFilter = spatialFilter;
	}
}
