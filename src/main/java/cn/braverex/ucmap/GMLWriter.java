/*
 * Serializes geometries into GML 3 markup strings, either alone or followed by a feature's
 * attribute values as child elements. Each writer first checks the geometry's type code against
 * the expected geoType, then switches on it, casts to the matching geometry class and appends
 * coordinate pairs ring by ring or member by member. The boolean overload chooses between the
 * X-then-Y writer and toGML3Reverse, which writes Y before X. The feature overload calls the
 * boolean overload and then appends escaped attribute elements.
 */
package cn.braverex.ucmap;

import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.LinearRing;
import cn.braverex.gridgis.geometry.MultiLineString;
import cn.braverex.gridgis.geometry.MultiPolygon;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.geometry.Polygon;

import java.util.Locale;
import java.util.Objects;
import java.util.Vector;

public final class GMLWriter{
	
	/**
	 * Returns null when the geometry's type code differs from geoType, and also for codes without
	 * a writing branch. The feature overload turns that null into an empty string.
	 */
	public static final String toGML3(IGeometry pGeo, String srsName, int geoType){
		String pString=null;
		if(pGeo.getGeometryType()!=geoType)
			return pString;
		
		IPoint pt;
		int iPt;
		switch(pGeo.getGeometryType()){
		case 1:
			Point pPoint=(Point)pGeo;
			// Locale.ROOT keeps the decimal separator a dot whatever the device locale, and %f
			// always prints six decimals, so a point at X 116.5, Y 39.9 becomes "116.500000
			// 39.900000".
			pString=String.format(Locale.ROOT, "<gml:Point srsName=\"%s\"><gml:pos>%f %f</gml:pos></gml:Point>", 
					srsName, pPoint.getX(), pPoint.getY());				
			break;
		case 3:
			LineString pLine=(LineString)pGeo;
			pString=String.format("<gml:LineString srsName=\"%s\"><gml:posList>", srsName);
			iPt=pLine.getNumPoints();
			for(int i=0;i<iPt;++i){
				pt=pLine.getPoint(i);
				// Every pair is followed by a space, so the coordinate list always ends with one
				// extra space.
				pString+=String.format(Locale.ROOT, "%f %f ", pt.getX(), pt.getY());
			}
			// Drops that trailing space, so two points (0,0) and (1,1) read "0.000000 0.000000
			// 1.000000 1.000000" directly before the closing tag.
			pString=pString.substring(0,pString.length()-1);
			pString+="</gml:posList></gml:LineString>";			
			break;
		case 5:
			Polygon pPoly=(Polygon)pGeo;
			pString=String.format("<gml:Polygon srsName=\"%s\"><gml:exterior><gml:LinearRing><gml:posList>",srsName);
			// The exterior ring is written first. Interior rings follow, each in its own interior
			// element, and each ring's list is trimmed the same way.
			LinearRing pRing=(LinearRing)pPoly.getExteriorRing();
			iPt=pRing.getNumPoints();
			for(int i=0;i<iPt;++i)
			{
				pt=pRing.getPoint(i);
				pString+=String.format(Locale.ROOT, "%f %f ",pt.getX(),pt.getY());
			}
			pString=pString.substring(0,pString.length()-1);
			pString+="</gml:posList></gml:LinearRing></gml:exterior>";			
			// With zero interior rings the polygon holds only its exterior element.
			iPt=pPoly.getNumInteriorRing();
			for(int i=0;i<iPt;++i)
			{
				pString+="<gml:interior><gml:LinearRing><gml:posList>";
				pRing=(LinearRing)pPoly.getInteriorRing(i);
				int iRingPt=pRing.getNumPoints();
				for(int j=0;j<iRingPt;++j)
				{
					pt=pRing.getPoint(j);
					pString+=String.format(Locale.ROOT, "%f %f ",pt.getX(),pt.getY());
				}
				pString=pString.substring(0,pString.length()-1);
				pString+="</gml:posList></gml:LinearRing></gml:interior>";
			}					
			pString+="</gml:Polygon>";				
			break;
		case 12:
			MultiLineString pML=(MultiLineString)pGeo;
			// Each member line gets its own lineStringMember wrapper and its own posList, so the
			// coordinates of different lines are never merged into one list.
			pString=String.format("<gml:MultiLineString srsName=\"%s\">", srsName);
			iPt=pML.getNumGeometries();
			for(int i=0;i<iPt;++i){
				pString+="<gml:lineStringMember><gml:LineString><gml:posList>";
				pLine=(LineString)pML.getGeometry(i);
				int iLineP=pLine.getNumPoints();
				for(int j=0;j<iLineP;++j){
					pt=pLine.getPoint(j);
					pString+=String.format(Locale.ROOT, "%f %f ", pt.getX(), pt.getY());
				}
				pString=pString.substring(0,pString.length()-1);
				pString+="</gml:posList></gml:LineString></gml:lineStringMember>";				
			}
			pString+="</gml:MultiLineString>";
			break;
		// Type code 8 has no writer here, so pString stays null and null is returned.
		case 8:
			break;
		case 10:
			MultiPolygon pMP=(MultiPolygon)pGeo;
			// Code 10 polygons are written as a MultiSurface with one surfaceMember per polygon,
			// each using the same exterior and interior layout as the single Polygon branch.
			pString=String.format("<gml:MultiSurface srsName=\"%s\">", srsName);
			iPt=pMP.getNumGeometries();
			for(int i=0;i<iPt;++i){
				pString+="<gml:surfaceMember><gml:Polygon><gml:exterior><gml:LinearRing><gml:posList>";
				pPoly=(Polygon)pMP.getGeometry(i);
				pRing=(LinearRing)pPoly.getExteriorRing();
				int iExP=pRing.getNumPoints();
				for(int j=0;j<iExP;++j){
					pt=pRing.getPoint(j);
					pString=pString+String.format(Locale.ROOT, "%f %f ",pt.getX(),pt.getY());
				}
				pString=pString.substring(0, pString.length()-1);
				pString+="</gml:posList></gml:LinearRing></gml:exterior>";
				int iInP=pPoly.getNumInteriorRing();
				for(int j=0;j<iInP;++j){
					pString+="<gml:interior><gml:LinearRing><gml:posList>";
					pRing=(LinearRing)pPoly.getInteriorRing(j);
					int iRP=pRing.getNumPoints();
					for(int k=0;k<iRP;++k){
						pt=pRing.getPoint(k);
						pString=pString+String.format(Locale.ROOT, "%f %f ",pt.getX(),pt.getY());
					}
					pString=pString.substring(0, pString.length()-1);
					pString+="</gml:posList></gml:LinearRing></gml:interior>";
				}
				pString+="</gml:Polygon></gml:surfaceMember>";				
			}
			pString+="</gml:MultiSurface>";
			break;
		default:
			pString=null;
			break;
		}		
		return pString;
	}
	/**
	 * true writes each coordinate as Y then X, false as X then Y. The two targets differ on
	 * unhandled or mismatched types: the reverse writer returns an empty string, the plain one
	 * null.
	 */
	public final static String toGML3(IGeometry pGeom,String srsName,int geoType,boolean bReverse){
		if(bReverse)
			return toGML3Reverse(pGeom,srsName,geoType);
		else
			return toGML3(pGeom,srsName,geoType);
	}
	/**
	 * Writes the geometry inside an element named geoName, then one element per attribute.
	 * fieldNames and pF.getValues() are read by the same index, so the values array must hold at
	 * least fieldNames.size() entries. A type mismatch returns an empty string with no attributes
	 * at all.
	 */
	public final static String toGML3(Vector fieldNames,IFeature pF,String geoName,String srsName,int geoType,boolean bReserve){
		IGeometry pGeo=pF.getShape();
		if(pGeo.getGeometryType()!=geoType)
			return "";		
		String pReStr="";
		pReStr+=String.format("<%s>", geoName);
		// Objects.toString maps a null geometry string, as the plain writer gives for code 8, to
		// an empty string, so the output is then an empty geoName element pair.
		pReStr+=Objects.toString(GMLWriter.toGML3(pGeo, srsName, geoType, bReserve), "");
		pReStr+=String.format("</%s>", geoName);
		//feature attribute field
		if(pF.getValues()!=null)
		{
			int iFieldCount=fieldNames.size();
			for(int i=0;i<iFieldCount;++i)
			{
				// Empty values and values starting with '\0' are skipped, as is any field named
				// geoName, since that element has already been written above.
				if(!pF.getValues()[i].isEmpty() && pF.getValues()[i].charAt(0)!='\0' && !fieldNames.get(i).equals(geoName))  //get rid of empty value
					pReStr+=String.format("<%s>%s</%s>", fieldNames.get(i), escapeXml(pF.getValues()[i]), fieldNames.get(i));
			}
		}
		return pReStr;
	}
	// Escapes the characters that cannot appear literally in XML element text
	static String escapeXml(String s){
		// A null input passes through as null.
		if (s == null)
			return null;
		// Ampersands are replaced first; otherwise the ampersand inside an inserted "&lt;" would
		// be escaped again. For example, "a<b&c" becomes "a&lt;b&amp;c".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	/**
	 * Mirrors the plain writer branch for branch but emits each pair as Y then X. A mismatched
	 * type returns an empty string rather than null, and codes without a branch, including 8, also
	 * return the empty string.
	 */
	public final static String toGML3Reverse(IGeometry pGeo, String srsName, int geoType){
		String pString="";
		if(pGeo.getGeometryType()!=geoType)
			return pString;
		
		IPoint pt;int iPt;
		switch(pGeo.getGeometryType()){
		case 1:
			Point pPoint=(Point)pGeo;
			pString=String.format(Locale.ROOT, "<gml:Point srsName=\"%s\"><gml:pos>%f %f</gml:pos></gml:Point>", 
					srsName, pPoint.getY(), pPoint.getX());				
			break;
		case 3:
			LineString pLine=(LineString)pGeo;
			pString=String.format("<gml:LineString srsName=\"%s\"><gml:posList>", srsName);
			iPt=pLine.getNumPoints();
			for(int i=0;i<iPt;++i){
				pt=pLine.getPoint(i);
				pString+=String.format(Locale.ROOT, "%f %f ", pt.getY(), pt.getX());
			}
			pString=pString.substring(0,pString.length()-1);
			pString+="</gml:posList></gml:LineString>";			
			break;
		case 5:
			Polygon pPoly=(Polygon)pGeo;
			pString=String.format("<gml:Polygon srsName=\"%s\"><gml:exterior><gml:LinearRing><gml:posList>",srsName);
			LinearRing pRing=(LinearRing)pPoly.getExteriorRing();
			iPt=pRing.getNumPoints();
			for(int i=0;i<iPt;++i)
			{
				pt=pRing.getPoint(i);
				pString+=String.format(Locale.ROOT, "%f %f ",pt.getY(),pt.getX());
			}
			pString=pString.substring(0,pString.length()-1);
			pString+="</gml:posList></gml:LinearRing></gml:exterior>";			
			iPt=pPoly.getNumInteriorRing();
			for(int i=0;i<iPt;++i)
			{
				pString+="<gml:interior><gml:LinearRing><gml:posList>";
				pRing=(LinearRing)pPoly.getInteriorRing(i);
				int iRingPt=pRing.getNumPoints();
				for(int j=0;j<iRingPt;++j)
				{
					pt=pRing.getPoint(j);
					pString+=String.format(Locale.ROOT, "%f %f ",pt.getY(),pt.getX());
				}
				pString=pString.substring(0,pString.length()-1);
				pString+="</gml:posList></gml:LinearRing></gml:interior>";
			}					
			pString+="</gml:Polygon>";				
			break;
		case 12:
			MultiLineString pML=(MultiLineString)pGeo;
			pString=String.format("<gml:MultiLineString srsName=\"%s\">", srsName);
			iPt=pML.getNumGeometries();
			for(int i=0;i<iPt;++i){
				pString+="<gml:lineStringMember><gml:LineString><gml:posList>";
				pLine=(LineString)pML.getGeometry(i);
				int iLineP=pLine.getNumPoints();
				for(int j=0;j<iLineP;++j){
					pt=pLine.getPoint(j);
					pString+=String.format(Locale.ROOT, "%f %f ", pt.getY(), pt.getX());
				}
				pString=pString.substring(0,pString.length()-1);
				pString+="</gml:posList></gml:LineString></gml:lineStringMember>";				
			}
			pString+="</gml:MultiLineString>";
			break;
		case 10:
			MultiPolygon pMP=(MultiPolygon)pGeo;
			pString=String.format("<gml:MultiSurface srsName=\"%s\">", srsName);
			iPt=pMP.getNumGeometries();
			for(int i=0;i<iPt;++i){
				pString+="<gml:surfaceMember><gml:Polygon><gml:exterior><gml:LinearRing><gml:posList>";
				pPoly=(Polygon)pMP.getGeometry(i);
				pRing=(LinearRing)pPoly.getExteriorRing();
				int iExP=pRing.getNumPoints();
				for(int j=0;j<iExP;++j){
					pt=pRing.getPoint(j);
					pString=pString+String.format(Locale.ROOT, "%f %f ",pt.getY(),pt.getX());
				}
				pString=pString.substring(0, pString.length()-1);
				pString+="</gml:posList></gml:LinearRing></gml:exterior>";
				int iInP=pPoly.getNumInteriorRing();
				for(int j=0;j<iInP;++j){
					pString+="<gml:interior><gml:LinearRing><gml:posList>";
					pRing=(LinearRing)pPoly.getInteriorRing(j);
					int iRP=pRing.getNumPoints();
					for(int k=0;k<iRP;++k){
						pt=pRing.getPoint(k);
						pString=pString+String.format(Locale.ROOT, "%f %f ",pt.getY(),pt.getX());
					}
					pString=pString.substring(0, pString.length()-1);
					pString+="</gml:posList></gml:LinearRing></gml:interior>";
				}
				pString+="</gml:Polygon></gml:surfaceMember>";				
			}
			pString+="</gml:MultiSurface>";
			break;
		default:
			break;
		}		
		return pString;
	}
}
