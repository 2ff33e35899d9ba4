/*
 * Bridges the gridgis geometry classes and JTS. Each public operation converts its arguments with
 * toInternal, runs the matching JTS predicate, measure or overlay, and converts geometric results
 * back with toGeometry. Predicates answer false and distance answers -1.0 when an argument is of a
 * kind toInternal does not handle, while the buffer, hull and overlay methods need their first
 * argument to convert. query runs the same predicates over the features a FeatureIterator yields,
 * selected by a relation code from the byte constants and an optional ISpatialOperatorFilter. The
 * only state is the GeometryFactory that builds every JTS geometry made here.
 */
package cn.braverex.so;

import cn.braverex.gridgis.geodatabase.IFeature;
import cn.braverex.gridgis.geometry.Envelope;
import cn.braverex.gridgis.geometry.IEnvelope;
import cn.braverex.gridgis.geometry.IGeometry;
import cn.braverex.gridgis.geometry.IPoint;
import cn.braverex.gridgis.geometry.IPolygon;
import cn.braverex.gridgis.geometry.LineString;
import cn.braverex.gridgis.geometry.LinearRing;
import cn.braverex.gridgis.geometry.MultiLineString;
import cn.braverex.gridgis.geometry.MultiPoint;
import cn.braverex.gridgis.geometry.MultiPolygon;
import cn.braverex.gridgis.geometry.Point;
import cn.braverex.gridgis.geometry.Polygon;
import cn.braverex.gridgis.shapefile.FeatureIterator;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

import java.util.Vector;

/**
 * Facade over JTS (org.locationtech.jts): each call converts gridgis geometries in, runs the
 * operation, and converts results back. The byte codes below are the relation types accepted by
 * query.
 */
public class SpatialOperator {
	/**
	 * Relation codes for query's type argument. query rejects any value outside Equals..DWithin,
	 * so the codes must stay contiguous for that range check to remain correct.
	 */
	public static final byte Equals = 0;
	public static final byte Disjoint = 1;
	public static final byte Touches = 2;
	public static final byte Within = 3;
	public static final byte Overlaps = 4;
	public static final byte Crosses = 5;
	public static final byte Intersects = 6;
	public static final byte Contains = 7;
	public static final byte DWithin = 8;  
	
	/**
	 * Builds every JTS geometry made by toInternal; it is created once per instance with the
	 * default floating precision model.
	 */
	private GeometryFactory factory;
	
	public SpatialOperator() {
		this.factory = new GeometryFactory();
 	}
	
	// Converts an internal geometry back into a gridgis geometry; unknown kinds give null.
	private static IGeometry toGeometry(Geometry t) {
		// Points are copied as x and y; line strings and rings become an interleaved array where
		// point i sits at indices 2i and 2i+1, e.g. three points give six values with the second
		// point at 2 and 3. The instanceof chain is tested in order, and a JTS LinearRing, being a
		// LineString subclass, lands in the line string branch; any other kind, such as a
		// GeometryCollection, leaves g null.
		IGeometry g = null;
		// s and ss hold the shell and holes being built; ss stays null for a polygon without
		// holes.
		LinearRing s = null;
		LinearRing[] ss = null;
		if(t instanceof org.locationtech.jts.geom.Point) {
			org.locationtech.jts.geom.Point bf = (org.locationtech.jts.geom.Point)t; 
			g = new cn.braverex.gridgis.geometry.Point(bf.getX(),bf.getY());
		} else if(t instanceof org.locationtech.jts.geom.LineString) {
			org.locationtech.jts.geom.LineString l = (org.locationtech.jts.geom.LineString)t;
			int npart = l.getNumPoints();
			double[] ds = new double[npart << 1];
			for(int i = 0; i < npart; i++){
				ds[i << 1] = l.getPointN(i).getX();
				ds[(i << 1)+1] = l.getPointN(i).getY();
			}
			g = new cn.braverex.gridgis.geometry.LineString(ds, 0, ds.length,  null);		 
		} else if(t instanceof org.locationtech.jts.geom.Polygon) {
			org.locationtech.jts.geom.Polygon au = (org.locationtech.jts.geom.Polygon)t;
			// The closing point of the JTS ring is copied too, so the gridgis ring keeps the
			// repeated first point.
			org.locationtech.jts.geom.LinearRing ring = (org.locationtech.jts.geom.LinearRing)au.getExteriorRing(); 
			int npartRing = ring.getNumPoints();
			double[] dr = new double[npartRing << 1];
			for(int i = 0; i < npartRing; i++){
				dr[i << 1] = ring.getPointN(i).getX();
				dr[(i << 1)+1] = ring.getPointN(i).getY();
			}
			s = new LinearRing(dr, 0, dr.length,  null);
			int nroadRing = au.getNumInteriorRing();
			// The holes array is made only when there are holes; otherwise null is passed to the
			// Polygon constructor.
			if(nroadRing>0) {
				ss = new LinearRing[nroadRing];
				for(int j = 0; j < nroadRing; j++){
					org.locationtech.jts.geom.LinearRing rg = (org.locationtech.jts.geom.LinearRing)au.getInteriorRingN(j);
					int npartDr = rg.getNumPoints();
					double[] drr = new double[npartDr << 1];
					for(int i = 0; i < npartDr; i++){ 
						drr[i << 1] = rg.getPointN(i).getX();
						drr[(i << 1)+1] = rg.getPointN(i).getY();
					} 
					ss[j] = new LinearRing(drr, 0, drr.length,  null);	
				}
			}
			g = new cn.braverex.gridgis.geometry.Polygon(s, ss); 
		} else if(t instanceof org.locationtech.jts.geom.MultiPoint) {
			org.locationtech.jts.geom.MultiPoint m = (org.locationtech.jts.geom.MultiPoint)t;
			int numGeom = m.getNumGeometries();
			// The multipoint is sized first, then each slot is filled by index with setGeometry.
			g = new cn.braverex.gridgis.geometry.MultiPoint(numGeom,null); 
			for(int j = 0; j < numGeom; j++){ 
				org.locationtech.jts.geom.Point bf =  (org.locationtech.jts.geom.Point)m.getGeometryN(j);
				// Only x and y are taken from the coordinate, so any z value is dropped.
				Coordinate c = bf.getCoordinate();
				((cn.braverex.gridgis.geometry.MultiPoint)g).setGeometry(j,  new cn.braverex.gridgis.geometry.Point(c.x,c.y)); 
			}
		} else if(t instanceof org.locationtech.jts.geom.MultiLineString) {
			org.locationtech.jts.geom.MultiLineString u = (org.locationtech.jts.geom.MultiLineString)t;
			int numGeom = u.getNumGeometries();
			g = new cn.braverex.gridgis.geometry.MultiLineString(numGeom,null); 
			for(int j = 0; j < numGeom; j++){
				org.locationtech.jts.geom.LineString l = (org.locationtech.jts.geom.LineString)u.getGeometryN(j);
				int npart = l.getNumPoints();
				double[] ds = new double[npart << 1];
				for(int i = 0; i < npart; i++){
					ds[i << 1] = l.getPointN(i).getX();
					ds[(i << 1)+1] = l.getPointN(i).getY();
				}
				((cn.braverex.gridgis.geometry.MultiLineString)g).setGeometry(j, new cn.braverex.gridgis.geometry.LineString(ds, 0, ds.length,  null)); 
			}
		} else if(t instanceof org.locationtech.jts.geom.MultiPolygon) {
			org.locationtech.jts.geom.MultiPolygon w = (org.locationtech.jts.geom.MultiPolygon)t;
			int numGeom = w.getNumGeometries();
			// Each member polygon is rebuilt the same way as the single polygon branch above,
			// shell first, then holes.
			g = new cn.braverex.gridgis.geometry.MultiPolygon(numGeom,null); 
			for(int j = 0; j < numGeom; j++){
				org.locationtech.jts.geom.Polygon au = (org.locationtech.jts.geom.Polygon)w.getGeometryN(j);
				org.locationtech.jts.geom.LinearRing ring = (org.locationtech.jts.geom.LinearRing)au.getExteriorRing(); 
				int npartRing = ring.getNumPoints();
				double[] dr = new double[npartRing << 1];
				for(int i = 0; i < npartRing; i++){
					dr[i << 1] = ring.getPointN(i).getX();
					dr[(i << 1)+1] = ring.getPointN(i).getY();
				}
				s = new LinearRing(dr, 0, dr.length,  null);
				int nroadRing = au.getNumInteriorRing();
				if(nroadRing>0) {
					ss = new LinearRing[nroadRing];
					for(int k = 0; k < nroadRing; k++){
						org.locationtech.jts.geom.LinearRing rg = (org.locationtech.jts.geom.LinearRing)au.getInteriorRingN(k);
						int npartDr = rg.getNumPoints();
						double[] drr = new double[npartDr << 1];
						for(int i = 0; i < npartDr; i++){
							drr[i << 1] = rg.getPointN(i).getX();
							drr[(i << 1)+1] = rg.getPointN(i).getY();
						} 
						ss[k] = new LinearRing(drr, 0, drr.length,  null);	
					}
				} else {
					// ss is shared across loop iterations, so it is reset here; without this a
					// hole-free polygon would receive the previous polygon's holes.
					ss = null;
				}
				((cn.braverex.gridgis.geometry.MultiPolygon)g).setGeometry(j, new cn.braverex.gridgis.geometry.Polygon(s, ss)); 
			}
		}
		return g;
	}
	
	// Converts a gridgis geometry into the internal geometry model; unsupported types give null.
	private Geometry toInternal(IGeometry geometry) {
		// Dispatches on getGeometryType: codes 1, 3, 5, 8, 12 and 10 are cast to point, line
		// string, polygon, multipoint, multi line string and multipolygon, and any other code
		// leaves g null. The argument must not be null, since its type is read first.
		Geometry g = null;
		Coordinate[] cs = null;
		org.locationtech.jts.geom.LinearRing s = null;
		org.locationtech.jts.geom.LinearRing[] ss = null;  
		switch(geometry.getGeometryType()) {
		case 1:
			IPoint pnt = (IPoint)geometry;
			g = factory.createPoint(new Coordinate(pnt.getX(),pnt.getY())); 
			break; 
		case 3:
			LineString l = (LineString)geometry;
			double[] dl = l.getPoints();
			// Halving the interleaved array gives the point count, e.g. 8 values give 4
			// coordinates; an odd trailing value would be ignored.
			cs = new Coordinate[dl.length >> 1];
			for(int i = 0; i < cs.length; i++) {
				cs[i] =  new Coordinate(dl[i << 1],dl[(i << 1) + 1]);
			}
			g = factory.createLineString(cs); 
			break;
		case 5:
			IPolygon au = (IPolygon)geometry;  
			LinearRing ring = (LinearRing)au.getExteriorRing();
			double[] dr = ring.getPoints();
			cs = new Coordinate[dr.length >> 1];
			for(int i = 0; i < cs.length; i++) {
				cs[i] =  new Coordinate(dr[i << 1],dr[(i << 1) + 1]);
			}
			// JTS rejects a ring that is not closed or has too few points with an
			// IllegalArgumentException, so the gridgis ring must repeat its first point.
			s = factory.createLinearRing(cs); 
			int nroadRing = au.getNumInteriorRing();
			if(nroadRing>0) {
				ss = new org.locationtech.jts.geom.LinearRing[nroadRing];
				for(int j = 0; j < nroadRing; j++) {
					ring = (LinearRing)au.getInteriorRing(j);
					dr = ring.getPoints();
					cs = new Coordinate[dr.length >> 1];
					for(int i = 0; i < cs.length; i++) {
						cs[i] =  new Coordinate(dr[i << 1],dr[(i << 1) + 1]);
					}
					ss[j] = factory.createLinearRing(cs);
				}
			}
			// A null holes array gives a polygon with no holes.
			g = factory.createPolygon(s,ss); 
			break;
		case 8: 
			MultiPoint mp = (MultiPoint)geometry;
			int npnt = mp.getNumGeometries();
			// Members are reduced to plain coordinates, which createMultiPoint wraps back into
			// points.
			cs = new Coordinate[npnt]; 
			for(int j = 0; j < npnt; j++) {
				pnt = (IPoint)mp.getGeometry(j);
				cs[j] =  new Coordinate(pnt.getX(),pnt.getY()); 
			}
			g = factory.createMultiPoint(cs);
			break;
		case 12: 
			MultiLineString ml = (MultiLineString)geometry;
			int nline = ml.getNumGeometries();
			org.locationtech.jts.geom.LineString[] ll = new org.locationtech.jts.geom.LineString[nline]; 
			for(int j = 0; j < nline; j++) {
				l = (LineString)ml.getGeometry(j);
				dl = l.getPoints();
				cs = new Coordinate[dl.length >> 1];
				for(int i = 0; i < cs.length; i++) {
					cs[i] =  new Coordinate(dl[i << 1],dl[(i << 1) + 1]);
				}
				ll[j] =  factory.createLineString(cs);
			}
			g = factory.createMultiLineString(ll);
			break;
		case 10: 
			MultiPolygon mo = (MultiPolygon)geometry;
			int npoly = mo.getNumGeometries();
			org.locationtech.jts.geom.Polygon[] ps = new org.locationtech.jts.geom.Polygon[npoly]; 
			for(int j = 0; j < npoly; j++) {
				au = (IPolygon)mo.getGeometry(j);   
				ring = (LinearRing)au.getExteriorRing();
				dr = ring.getPoints();
				cs = new Coordinate[dr.length >> 1];
				for(int i = 0; i < cs.length; i++) {
					cs[i] =  new Coordinate(dr[i << 1],dr[(i << 1) + 1]);
				}
				s = factory.createLinearRing(cs); 
				nroadRing = au.getNumInteriorRing();
				if(nroadRing>0) {
					ss = new org.locationtech.jts.geom.LinearRing[nroadRing];
					for(int k = 0; k < nroadRing; k++) {
						ring = (LinearRing)au.getInteriorRing(k);
						dr = ring.getPoints();
						cs = new Coordinate[dr.length >> 1];
						for(int i = 0; i < cs.length; i++) {
							cs[i] =  new Coordinate(dr[i << 1],dr[(i << 1) + 1]);
						}
						ss[k] = factory.createLinearRing(cs);
					}
				} else {
					// Reset for the same reason as in toGeometry: ss outlives each polygon in the
					// loop.
					ss = null;
				}
				ps[j] = factory.createPolygon(s,ss);
			}
			g = factory.createMultiPolygon(ps);
			break;
		}
		return g;
	}
	
	public IGeometry buffer(IGeometry geom,double distance) {
		// geom must be a kind toInternal handles, since the converted value is used without a null
		// check. A negative distance shrinks polygons; the result is normally a polygon or
		// multipolygon, both of which toGeometry converts.
		Geometry g = this.toInternal(geom);
		Geometry s = g.buffer(distance);
		return s!=null ? SpatialOperator.toGeometry(s):null;
	}

	public boolean contains(IGeometry geom1,IGeometry geom2) {
		// A conversion that yields null makes the answer false rather than throwing; the other
		// two-argument predicates below follow the same pattern.
		Geometry g = this.toInternal(geom1);
		Geometry s = this.toInternal(geom2);
		return g!=null && s!=null ? g.contains(s):false;
	} 

	public IGeometry convexHull(IGeometry geom) {
		// The hull may be a point, line string or polygon depending on the input's distinct
		// points, e.g. two distinct points give a line string; all three convert back.
		Geometry g = this.toInternal(geom);
		Geometry s = g.convexHull();
		return s!=null ? SpatialOperator.toGeometry(s):null;
	} 

	public boolean crosses(IGeometry geom1,IGeometry geom2) {
		Geometry g = this.toInternal(geom1);
		Geometry s = this.toInternal(geom2);
		return g!=null && s!=null ? g.crosses(s):false;
	} 

	public IGeometry difference(IGeometry geom1,IGeometry geom2) {
		// geom1 must convert, since its JTS form is used without a null check; a result of a kind
		// toGeometry does not handle, such as a GeometryCollection, comes back as null.
		Geometry g = this.toInternal(geom1);
		Geometry s = this.toInternal(geom2);
		g = g.difference(s);
		return g!=null ? SpatialOperator.toGeometry(g):null;
	}

	public boolean disjoint(IGeometry geom1,IGeometry geom2) {
		Geometry g = this.toInternal(geom1);
		Geometry s = this.toInternal(geom2);
		return g!=null && s!=null ? g.disjoint(s):false;
	} 

	public double distance(IGeometry geom1,IGeometry geom2) {
		// -1.0 marks an argument that could not be converted, since a real distance is never
		// negative; 0 means the geometries touch or intersect.
		Geometry g = this.toInternal(geom1);
		Geometry s = this.toInternal(geom2);
		return g!=null && s!=null ? g.distance(s):-1.0;
	}

	public boolean dwithin(IGeometry geom1, IGeometry geom2, double distance) {
		// Tests whether geom1 lies wholly within geom2 grown by distance. Example: points at (0,0)
		// and (3,4) are 5 apart, so distance 6 gives true and 4 gives false. geom2 must convert,
		// as it is buffered before any null check.
		Geometry g = this.toInternal(geom2);
		Geometry s =  g.buffer(distance);
		Geometry r = this.toInternal(geom1);
		return (r!=null && s!=null) ? r.within(s) : false;
	}

	public boolean equals(IGeometry geom1,IGeometry geom2) {
		Geometry g = this.toInternal(geom1);
		Geometry s = this.toInternal(geom2);
		// equalsTopo compares point sets, so the same square traced from a different start vertex
		// counts as equal.
		return g!=null && s!=null ? g.equalsTopo(s):false;
	}

	public IGeometry intersection(IGeometry geom1,IGeometry geom2) {
		Geometry g = this.toInternal(geom1);
		Geometry s = this.toInternal(geom2);
		g = g.intersection(s);
		return g!=null ? SpatialOperator.toGeometry(g):null;
	}

	public boolean intersects(IGeometry geom1,IGeometry geom2) {
		Geometry g = this.toInternal(geom1);
		Geometry s = this.toInternal(geom2);
		return g!=null && s!=null ? g.intersects(s):false;
	}

	public boolean isSimple(IGeometry geom) {
		Geometry g = this.toInternal(geom);
		// Input that does not convert answers false.
		return g!=null ? g.isSimple():false;
	}

	public boolean overlaps(IGeometry  geom1, IGeometry geom2) {
		Geometry g = this.toInternal(geom1);
		Geometry s = this.toInternal(geom2);
		return g!=null && s!=null ? g.overlaps(s):false;
	} 

	public java.util.Vector query(String path, int type, IGeometry filter/*geom*/, double tolerance/*distance*/, String where, ISpatialOperatorFilter validator) { 
		// Iterates the features FeatureIterator yields for path, an envelope and where, keeping
		// those whose shapes satisfy relation type with filter as the left operand. Null is
		// returned for a null filter or an unknown type; otherwise the Vector is non-null and may
		// be empty. tolerance is read only by DWithin.
		java.util.Vector v = null;
		if(filter==null)
			return null;
		// unknown relation types give no result and leave the geometry untouched
		if(type < Equals || type > DWithin)
			return null;
		IEnvelope env = null;
		if(filter instanceof IGeometry){
			// The envelope is recalculated first so it matches the current coordinates. A null
			// envelope is handled by casting the filter to a point and giving it a zero-size
			// envelope, e.g. a point at (5,7) gives min and max both (5,7).
			filter.recalcEnvelope();
			env = filter.getEnvelope();
			if(env==null){
				cn.braverex.gridgis.geometry.Point g = (cn.braverex.gridgis.geometry.Point)filter;
				env = new Envelope();
				env.putCoords(g.getX(), g.getY(), g.getX(), g.getY());
			}
		}else
			return null; 
		switch(type){
		case Equals:
			v = new java.util.Vector();
			{  
				// The filter is converted once and reused against every feature.
				Geometry g = this.toInternal(filter);
				FeatureIterator fiter = new FeatureIterator();
				fiter.open(path, env, where);
				IFeature feature = null;
				Geometry s = null;
				if(validator!=null){
					// doFilter runs only after the geometric test passes, since && short-circuits,
					// so the validator sees only matching features; every branch below works the
					// same way.
					while((feature = fiter.next())!=null){
						// Each feature's shape is converted afresh on every iteration.
						s = this.toInternal(feature.getShape());
						if(g.equalsTopo(s)&&validator.doFilter(this, feature))
							v.addElement(feature);
					}
				}else{
					while((feature = fiter.next())!=null){
						s = this.toInternal(feature.getShape());
						if(g.equalsTopo(s))
							v.addElement(feature);
					}
				}
			}
			break;
		case Disjoint:
			v = new java.util.Vector();
			{
				Geometry g = this.toInternal(filter);
				FeatureIterator fiter = new FeatureIterator();
				IEnvelope all = new Envelope();
				// Disjoint features may lie outside the filter's envelope, so the iterator gets an
				// envelope spanning all finite coordinates instead of env.
				all.putCoords(-Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
				fiter.open(path, all, where);
				IFeature feature = null;
				Geometry s = null;
				if(validator!=null){
					while((feature = fiter.next())!=null){
						s = this.toInternal(feature.getShape());
						if(g.disjoint(s)&&validator.doFilter(this, feature))
							v.addElement(feature);
					}
				}else{
					while((feature = fiter.next())!=null){
						s = this.toInternal(feature.getShape());
						if(g.disjoint(s))
							v.addElement(feature);
					}
				}
			}
			break;
		case Touches:
			v = new java.util.Vector();
			{ 
				Geometry g = this.toInternal(filter);
				FeatureIterator fiter = new FeatureIterator();
				fiter.open(path, env, where);
				IFeature feature = null;
				Geometry s = null;
				if(validator!=null){
					while((feature = fiter.next())!=null){
						s = this.toInternal(feature.getShape());
						if(g.touches(s)&&validator.doFilter(this, feature))
							v.addElement(feature);
					}
				}else{
					while((feature = fiter.next())!=null){
						s = this.toInternal(feature.getShape());
						if(g.touches(s))
							v.addElement(feature);
					}
				}
			}
			break;
		case Within:
			v = new java.util.Vector();
			{
				Geometry g = this.toInternal(filter);
				FeatureIterator fiter = new FeatureIterator();
				fiter.open(path, env, where);
				IFeature feature = null;
				Geometry s = null;
				if(validator!=null){
					while((feature = fiter.next())!=null){
						s = this.toInternal(feature.getShape());
						// g.within(s) means the filter lies inside the feature, so this keeps
						// features that contain the filter.
						if(g.within(s)&&validator.doFilter(this, feature))
							v.addElement(feature);
					}
				}else{
					while((feature = fiter.next())!=null){
						s = this.toInternal(feature.getShape());
						if(g.within(s))
							v.addElement(feature);
					}
				}
			}
			break;
		case Overlaps:
			v = new java.util.Vector();
			{
				Geometry g = this.toInternal(filter);
				FeatureIterator fiter = new FeatureIterator();
				fiter.open(path, env, where);
				IFeature feature = null;
				Geometry s = null;
				if(validator!=null){
					while((feature = fiter.next())!=null){
						s = this.toInternal(feature.getShape());
						if(g.overlaps(s)&&validator.doFilter(this, feature))
							v.addElement(feature);
					}
				}else{
					while((feature = fiter.next())!=null){
						s = this.toInternal(feature.getShape());
						if(g.overlaps(s))
							v.addElement(feature);
					}
				}
			}
			break;
		case Crosses:
			v = new java.util.Vector();
			{
				Geometry g = this.toInternal(filter);
				FeatureIterator fiter = new FeatureIterator();
				fiter.open(path, env, where);
				IFeature feature = null;
				Geometry s = null;
				if(validator!=null){
					while((feature = fiter.next())!=null){
						s = this.toInternal(feature.getShape());
						if(g.crosses(s)&&validator.doFilter(this, feature))
							v.addElement(feature);
					}
				}else{
					while((feature = fiter.next())!=null){
						s = this.toInternal(feature.getShape());
						if(g.crosses(s))
							v.addElement(feature);
					}
				}
			}
			break;
		case Intersects:
			v = new java.util.Vector();
			{
				Geometry g = this.toInternal(filter);
				FeatureIterator fiter = new FeatureIterator();
				fiter.open(path, env, where);
				IFeature feature = null;
				Geometry s = null;
				if(validator!=null){
					while((feature = fiter.next())!=null){
						s = this.toInternal(feature.getShape());
						if(g.intersects(s)&&validator.doFilter(this, feature))
							v.addElement(feature);
					}
				}else{
					while((feature = fiter.next())!=null){
						s = this.toInternal(feature.getShape());
						if(g.intersects(s))
							v.addElement(feature);
					}
				}
			}
			break;
		case Contains:
			v = new java.util.Vector();
			{
				Geometry g = this.toInternal(filter);
				FeatureIterator fiter = new FeatureIterator();
				fiter.open(path, env, where);
				IFeature feature = null;
				Geometry s = null;
				if(validator!=null){
					while((feature = fiter.next())!=null){
						s = this.toInternal(feature.getShape());
						// g.contains(s) means the feature lies inside the filter, the reverse of
						// the Within case.
						if(g.contains(s)&&validator.doFilter(this, feature))
							v.addElement(feature);
					}
				}else{
					while((feature = fiter.next())!=null){
						s = this.toInternal(feature.getShape());
						if(g.contains(s))
							v.addElement(feature);
					}
				}
			}
			break;
		case DWithin:
			v = new java.util.Vector();
			{ 
				Geometry g = this.toInternal(filter);
				FeatureIterator fiter = new FeatureIterator();
				IEnvelope denv = env;
				// The search envelope is the filter's envelope widened by tolerance on every side,
				// e.g. (0,0)-(10,10) with tolerance 2 becomes (-2,-2)-(12,12); with tolerance zero
				// or below, or a filter that did not convert, the plain envelope is used.
				if(g!=null && tolerance>0){
					// A copy is expanded so the filter's own cached envelope is left unchanged.
					org.locationtech.jts.geom.Envelope e = new org.locationtech.jts.geom.Envelope(g.getEnvelopeInternal());
					e.expandBy(tolerance);
					denv = new Envelope();
					denv.putCoords(e.getMinX(), e.getMinY(), e.getMaxX(), e.getMaxY());
				}
				fiter.open(path, denv, where);
				IFeature feature = null;
				Geometry s = null;
				if(validator!=null){
					while((feature = fiter.next())!=null){
						// Each feature, not the filter, is buffered, and the filter must fall
						// wholly inside that buffer, matching dwithin(filter, feature, tolerance).
						// With tolerance 0 a point or line feature buffers to an empty geometry,
						// so only polygon features can match.
						s = this.toInternal(feature.getShape()).buffer(tolerance); 
						if( g.within(s) && validator.doFilter(this, feature))
							v.addElement(feature);
					}
				}else{
					while((feature = fiter.next())!=null){
						s = this.toInternal(feature.getShape()).buffer(tolerance); 
						if(g.within(s))
							v.addElement(feature);
					}
				}
			}
			break;
		}
		return v;
	}

	public IGeometry symDifference(IGeometry geom1,IGeometry geom2) {
		Geometry g = this.toInternal(geom1);
		Geometry s = this.toInternal(geom2);
		// geom1 must convert; as with difference, a result toGeometry does not handle comes back
		// as null.
		g = g.symDifference(s);
		return g!=null ? SpatialOperator.toGeometry(g):null;
	} 

	public boolean touches(IGeometry geom1,IGeometry geom2) {
		Geometry g = this.toInternal(geom1);
		Geometry s = this.toInternal(geom2);
		return g!=null && s!=null ? g.touches(s):false;
	} 

	public IGeometry union(IGeometry geom1,IGeometry geom2) {
		Geometry g = this.toInternal(geom1);
		Geometry s = this.toInternal(geom2);
		// Union of two disjoint polygons gives a MultiPolygon, while union of a point and a line
		// not on it gives a GeometryCollection, which converts to null.
		g = g.union(s);
		return g!=null ? SpatialOperator.toGeometry(g):null;
	}

	public boolean within(IGeometry geom1,IGeometry geom2) {
		Geometry g = this.toInternal(geom1);
		Geometry s = this.toInternal(geom2);
		// True when geom1 lies inside geom2; contains is the same test with the arguments swapped.
		return g!=null && s!=null ? g.within(s):false;
	}
}
