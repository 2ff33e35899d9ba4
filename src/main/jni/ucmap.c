/*
 * libUCMAP: the natives the GIS library declares (screen transforms, map header, shape store
 * cursors and shape decoder, Web Mercator, tile URLs, tile layer set-up). The licence check lives in
 * the stand-in stubs/jni/licence.c, linked into the same library.
 */
#include <math.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "ucmap.h"

#define GEOMETRY "cn/braverex/gridgis/geometry/"

/* ---- NewDisplayTransformation ---------------------------------------------------------------- */

/* The state set by init: origin (map coordinates of the device's top-left corner), map units per
 * pixel, the rotation and its pivot in pixels. */
static struct
{
	double originX, originY, scale, sin, cos, centerX, centerY;
} transform = {0, 0, 1, 0, 1, 0, 0};

JNIEXPORT void JNICALL Java_cn_braverex_gridgis_display_NewDisplayTransformation_init(JNIEnv *env, jobject self,
		jfloat originX, jfloat originY, jfloat scale, jfloat sinAngle, jfloat cosAngle, jdouble centerX, jdouble centerY)
{
	(void) env; (void) self;
	transform.originX = originX;
	transform.originY = originY;
	transform.scale = scale;
	transform.sin = sinAngle;
	transform.cos = cosAngle;
	transform.centerX = centerX;
	transform.centerY = centerY;
}

/* Writes count, then the device x,y pairs of the interleaved map coordinates, into buffer (a new
 * array when it is too small) and returns it. */
static jfloatArray to_screen(JNIEnv *env, jfloatArray buffer, jdoubleArray xy, int rotate)
{
	jsize n = (*env)->GetArrayLength(env, xy) / 2;
	if ((*env)->GetArrayLength(env, buffer) < 1 + 2 * n)
		buffer = (*env)->NewFloatArray(env, 1 + 2 * n);
	if (buffer == NULL)
		return NULL;
	jdouble *in = (*env)->GetDoubleArrayElements(env, xy, NULL);
	jfloat *out = (*env)->GetFloatArrayElements(env, buffer, NULL);
	out[0] = (jfloat) n;
	for (jsize i = 0; i < n; i++)
	{
		double x = (in[2 * i] - transform.originX) / transform.scale;
		double y = (transform.originY - in[2 * i + 1]) / transform.scale;
		if (rotate)
		{
			double dx = x - transform.centerX, dy = y - transform.centerY;
			x = transform.cos * dx - transform.sin * dy + transform.centerX;
			y = transform.sin * dx + transform.cos * dy + transform.centerY;
		}
		out[1 + 2 * i] = (jfloat) x;
		out[2 + 2 * i] = (jfloat) y;
	}
	(*env)->ReleaseFloatArrayElements(env, buffer, out, 0);
	(*env)->ReleaseDoubleArrayElements(env, xy, in, JNI_ABORT);
	return buffer;
}

JNIEXPORT jfloatArray JNICALL Java_cn_braverex_gridgis_display_NewDisplayTransformation_toScreen(JNIEnv *env, jobject self,
		jfloatArray buffer, jdoubleArray xy)
{
	(void) self;
	return to_screen(env, buffer, xy, 0);
}

JNIEXPORT jfloatArray JNICALL Java_cn_braverex_gridgis_display_NewDisplayTransformation_toScreenWithRotate(JNIEnv *env,
		jobject self, jfloatArray buffer, jdoubleArray xy)
{
	(void) self;
	return to_screen(env, buffer, xy, 1);
}

/* ---- reading little-endian records ------------------------------------------------------------ */

typedef struct
{
	const unsigned char *data;
	size_t length, pos;
	int failed;
} reader;

static const unsigned char *take(reader *r, size_t n)
{
	if (r->failed || n > r->length - r->pos)
	{
		r->failed = 1;
		return NULL;
	}
	r->pos += n;
	return r->data + r->pos - n;
}

static unsigned int read_u32(reader *r)
{
	const unsigned char *p = take(r, 4);
	return p ? p[0] | p[1] << 8 | p[2] << 16 | (unsigned int) p[3] << 24 : 0;
}

static int read_i32(reader *r)
{
	return (int) read_u32(r);
}

static short read_i16(reader *r)
{
	const unsigned char *p = take(r, 2);
	return p ? (short) (p[0] | p[1] << 8) : 0;
}

static int read_u8(reader *r)
{
	const unsigned char *p = take(r, 1);
	return p ? p[0] : 0;
}

static float read_f32(reader *r)
{
	unsigned int bits = read_u32(r);
	float f;
	memcpy(&f, &bits, 4);
	return f;
}

static double read_f64(reader *r)
{
	unsigned long long lo = read_u32(r), hi = read_u32(r);
	unsigned long long bits = lo | hi << 32;
	double d;
	memcpy(&d, &bits, 8);
	return d;
}

/* ---- DataProvider.parseHeader ----------------------------------------------------------------- */

/* new String(bytes, "UTF-8").trim() of a fixed-width text field. */
static jstring read_text(JNIEnv *env, reader *r, int width)
{
	const unsigned char *p = take(r, width);
	if (p == NULL)
		return NULL;
	jbyteArray bytes = (*env)->NewByteArray(env, width);
	(*env)->SetByteArrayRegion(env, bytes, 0, width, (const jbyte *) p);
	jclass string = (*env)->FindClass(env, "java/lang/String");
	jmethodID init = (*env)->GetMethodID(env, string, "<init>", "([BLjava/lang/String;)V");
	jmethodID trim = (*env)->GetMethodID(env, string, "trim", "()Ljava/lang/String;");
	jobject text = (*env)->NewObject(env, string, init, bytes, (*env)->NewStringUTF(env, "UTF-8"));
	return (jstring) (*env)->CallObjectMethod(env, text, trim);
}

static jobject new_envelope(JNIEnv *env, double xmin, double ymin, double xmax, double ymax)
{
	jclass cls = (*env)->FindClass(env, GEOMETRY "Envelope");
	jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(DDDDB)V");
	return (*env)->NewObject(env, cls, init, xmin, xmax, ymin, ymax, (jbyte) 0);
}

/*
 * The header after its length field: map name (20 bytes), distance unit and layer count (a byte
 * each), full extent (4 floats: xmin, ymin, xmax, ymax), then per layer its name (20), geometry
 * type and field count (a byte each), record length (short) and per field its name (12), type (a
 * byte) and width (short). The first field holds the feature name. The same layout
 * UserDataInterface.init reads.
 */
JNIEXPORT jboolean JNICALL Java_cn_braverex_gridgis_geodatabase_DataProvider_parseHeader(JNIEnv *env, jclass cls,
		jbyteArray bytes, jobject header)
{
	(void) cls;
	if (bytes == NULL || header == NULL)
		return JNI_FALSE;
	jsize length = (*env)->GetArrayLength(env, bytes);
	jbyte *data = (*env)->GetByteArrayElements(env, bytes, NULL);
	reader r = {(const unsigned char *) data, (size_t) length, 0, 0};
	jclass headerClass = (*env)->GetObjectClass(env, header);
	jclass layerClass = (*env)->FindClass(env, "cn/braverex/gridgis/geodatabase/DataProvider$LayerParameter");
	jclass fieldClass = (*env)->FindClass(env, "cn/braverex/gridgis/geodatabase/DataProvider$FieldParameter");
	jmethodID newLayer = (*env)->GetMethodID(env, layerClass, "<init>", "()V");
	jmethodID newField = (*env)->GetMethodID(env, fieldClass, "<init>", "()V");

	jstring mapName = read_text(env, &r, 20);
	int distanceUnit = read_u8(&r);
	int layerCount = read_u8(&r);
	float xmin = read_f32(&r), ymin = read_f32(&r), xmax = read_f32(&r), ymax = read_f32(&r);
	jobjectArray layers = (*env)->NewObjectArray(env, layerCount, layerClass, NULL);
	for (int i = 0; i < layerCount && !r.failed; i++)
	{
		jobject layer = (*env)->NewObject(env, layerClass, newLayer);
		(*env)->SetObjectField(env, layer, (*env)->GetFieldID(env, layerClass, "name", "Ljava/lang/String;"),
				read_text(env, &r, 20));
		(*env)->SetByteField(env, layer, (*env)->GetFieldID(env, layerClass, "type", "B"), (jbyte) read_u8(&r));
		int fieldCount = read_u8(&r);
		(*env)->SetByteField(env, layer, (*env)->GetFieldID(env, layerClass, "propertyFieldCount", "B"),
				(jbyte) fieldCount);
		(*env)->SetIntField(env, layer, (*env)->GetFieldID(env, layerClass, "propertyLength", "I"),
				(unsigned short) read_i16(&r));
		(*env)->SetIntField(env, layer, (*env)->GetFieldID(env, layerClass, "nameIndex", "I"), fieldCount > 0 ? 0 : -1);
		jobjectArray fields = (*env)->NewObjectArray(env, fieldCount, fieldClass, NULL);
		for (int j = 0; j < fieldCount && !r.failed; j++)
		{
			jobject field = (*env)->NewObject(env, fieldClass, newField);
			(*env)->SetObjectField(env, field, (*env)->GetFieldID(env, fieldClass, "name", "Ljava/lang/String;"),
					read_text(env, &r, 12));
			(*env)->SetCharField(env, field, (*env)->GetFieldID(env, fieldClass, "type", "C"), (jchar) read_u8(&r));
			(*env)->SetShortField(env, field, (*env)->GetFieldID(env, fieldClass, "length", "S"), read_i16(&r));
			(*env)->SetObjectArrayElement(env, fields, j, field);
			(*env)->DeleteLocalRef(env, field);
		}
		(*env)->SetObjectField(env, layer,
				(*env)->GetFieldID(env, layerClass, "fields", "[Lcn/braverex/gridgis/geodatabase/DataProvider$FieldParameter;"),
				fields);
		(*env)->SetObjectArrayElement(env, layers, i, layer);
		(*env)->DeleteLocalRef(env, fields);
		(*env)->DeleteLocalRef(env, layer);
	}
	(*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
	if (r.failed)
		return JNI_FALSE;
	(*env)->SetObjectField(env, header, (*env)->GetFieldID(env, headerClass, "mapName", "Ljava/lang/String;"), mapName);
	(*env)->SetIntField(env, header, (*env)->GetFieldID(env, headerClass, "distanceUnit", "I"), distanceUnit);
	(*env)->SetByteField(env, header, (*env)->GetFieldID(env, headerClass, "layerCount", "B"), (jbyte) layerCount);
	(*env)->SetObjectField(env, header, (*env)->GetFieldID(env, headerClass, "fullExtent", "L" GEOMETRY "IEnvelope;"),
			new_envelope(env, xmin, ymin, xmax, ymax));
	(*env)->SetObjectField(env, header,
			(*env)->GetFieldID(env, headerClass, "layers", "[Lcn/braverex/gridgis/geodatabase/DataProvider$LayerParameter;"),
			layers);
	return JNI_TRUE;
}

/* ---- ShapeDatabase ---------------------------------------------------------------------------- */

/* database.rawQuery(sql, null), or null when the query fails (such as a missing table). */
static jobject raw_query(JNIEnv *env, jobject database, const char *sql)
{
	jclass cls = (*env)->GetObjectClass(env, database);
	jmethodID rawQuery = (*env)->GetMethodID(env, cls, "rawQuery",
			"(Ljava/lang/String;[Ljava/lang/String;)Landroid/database/Cursor;");
	jobject cursor = (*env)->CallObjectMethod(env, database, rawQuery, (*env)->NewStringUTF(env, sql), NULL);
	if ((*env)->ExceptionCheck(env))
	{
		(*env)->ExceptionClear(env);
		return NULL;
	}
	return cursor;
}

/* Rows: table_name, geometry_type, name_field, xmin, ymin, xmax, ymax. */
JNIEXPORT jobject JNICALL Java_cn_braverex_gridgis_shapefile_ShapeDatabase_getLayerParams(JNIEnv *env, jobject self,
		jobject database)
{
	(void) self;
	return raw_query(env, database,
			"select table_name, geometry_type, name_field, xmin, ymin, xmax, ymax from layer_params");
}

/* Rows: table_name, column_name, the columns of each table together and in their order. */
JNIEXPORT jobject JNICALL Java_cn_braverex_gridgis_shapefile_ShapeDatabase_getLayerFields(JNIEnv *env, jobject self,
		jobject database)
{
	(void) self;
	return raw_query(env, database, "select table_name, column_name from layer_table_layout order by table_name, rowid");
}

/* Rows of table matching filter: rowid, xmin, ymin, xmax, ymax, shape and, with a name field, the
 * name. */
JNIEXPORT jobject JNICALL Java_cn_braverex_gridgis_shapefile_ShapeDatabase_getLayerFeatures(JNIEnv *env, jobject self,
		jobject database, jstring nameField, jstring table, jstring filter)
{
	(void) self;
	const char *name = nameField ? (*env)->GetStringUTFChars(env, nameField, NULL) : NULL;
	const char *from = (*env)->GetStringUTFChars(env, table, NULL);
	const char *where = (*env)->GetStringUTFChars(env, filter, NULL);
	size_t size = strlen(from) + strlen(where) + (name ? strlen(name) : 0) + 80;
	char *sql = malloc(size);
	snprintf(sql, size, "select rowid, xmin, ymin, xmax, ymax, shape%s%s%s from %s where %s", name ? ", [" : "",
			name ? name : "", name ? "]" : "", from, where);
	jobject cursor = raw_query(env, database, sql);
	free(sql);
	if (name)
		(*env)->ReleaseStringUTFChars(env, nameField, name);
	(*env)->ReleaseStringUTFChars(env, table, from);
	(*env)->ReleaseStringUTFChars(env, filter, where);
	return cursor;
}

static jobject new_object(JNIEnv *env, const char *className, const char *signature, ...)
{
	jclass cls = (*env)->FindClass(env, className);
	jmethodID init = (*env)->GetMethodID(env, cls, "<init>", signature);
	va_list args;
	va_start(args, signature);
	jobject object = (*env)->NewObjectV(env, cls, init, args);
	va_end(args);
	return object;
}

static void set_geometry(JNIEnv *env, jobject multi, int index, jobject geometry)
{
	jmethodID set = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, multi), "setGeometry",
			"(IL" GEOMETRY "IGeometry;)V");
	(*env)->CallVoidMethod(env, multi, set, index, geometry);
}

/* A LineString or LinearRing of the points first..last-1 (x,y pairs in xy). */
static jobject new_line(JNIEnv *env, const char *className, const double *xy, int first, int last)
{
	jdoubleArray coordinates = (*env)->NewDoubleArray(env, 2 * (last - first));
	(*env)->SetDoubleArrayRegion(env, coordinates, 0, 2 * (last - first), xy + 2 * first);
	return new_object(env, className, "([DIIL" GEOMETRY "IEnvelope;)V", coordinates, 0, 2 * (last - first), NULL);
}

/* Twice the signed area of a ring: positive when counter-clockwise. */
static double ring_area(const double *xy, int first, int last)
{
	double sum = 0;
	for (int i = first; i < last; i++)
	{
		int j = i + 1 < last ? i + 1 : first;
		sum += xy[2 * i] * xy[2 * j + 1] - xy[2 * j] * xy[2 * i + 1];
	}
	return sum;
}

/*
 * A polygon record's rings as a Polygon, or a MultiPolygon when it has several outer rings. The
 * first ring is an outer ring; a later ring turning the other way is a hole of the outer ring
 * before it, one turning the same way starts another outer ring.
 */
static jobject new_polygons(JNIEnv *env, jobject envelope, const double *xy, const int *parts, int partCount)
{
	int *outer = calloc(partCount + 1, sizeof(int)); /* indices of the outer rings */
	int outerCount = 0;
	double first = ring_area(xy, parts[0], parts[1]);
	for (int i = 0; i < partCount; i++)
		if (i == 0 || (ring_area(xy, parts[i], parts[i + 1]) > 0) == (first > 0))
			outer[outerCount++] = i;
	outer[outerCount] = partCount;
	jclass ringClass = (*env)->FindClass(env, GEOMETRY "ILinearRing");
	jobject multi = outerCount > 1 ? new_object(env, GEOMETRY "MultiPolygon", "(IL" GEOMETRY "IEnvelope;)V",
			outerCount, envelope) : NULL;
	jobject polygon = NULL;
	for (int k = 0; k < outerCount; k++)
	{
		int holes = outer[k + 1] - outer[k] - 1;
		jobjectArray inner = (*env)->NewObjectArray(env, holes, ringClass, NULL);
		for (int h = 0; h < holes; h++)
		{
			int ring = outer[k] + 1 + h;
			(*env)->SetObjectArrayElement(env, inner, h, new_line(env, GEOMETRY "LinearRing", xy, parts[ring], parts[ring + 1]));
		}
		jobject exterior = new_line(env, GEOMETRY "LinearRing", xy, parts[outer[k]], parts[outer[k] + 1]);
		polygon = new_object(env, GEOMETRY "Polygon", "(L" GEOMETRY "ILinearRing;[L" GEOMETRY "ILinearRing;)V",
				exterior, inner);
		if (multi != NULL)
			set_geometry(env, multi, k, polygon);
	}
	free(outer);
	return multi != NULL ? multi : polygon;
}

/*
 * Decodes a shape record as ShapeStore.geometryToBytes writes it (little-endian): the type (1
 * point, 3 line, 5 polygon, 8 multipoint), then for a point x,y; otherwise the bounds (xmin, ymin,
 * xmax, ymax), and for a multipoint the count and points, for a line or polygon the part count,
 * point count, part starts and points. A line of several parts gives a MultiLineString. Returns
 * null for a record it cannot read.
 */
JNIEXPORT jobject JNICALL Java_cn_braverex_gridgis_shapefile_ShapeDatabase_bytesToGeometry0(JNIEnv *env, jobject self,
		jbyteArray bytes)
{
	(void) self;
	if (bytes == NULL)
		return NULL;
	jsize length = (*env)->GetArrayLength(env, bytes);
	jbyte *data = (*env)->GetByteArrayElements(env, bytes, NULL);
	reader r = {(const unsigned char *) data, (size_t) length, 0, 0};
	jobject result = NULL;
	int type = read_i32(&r);
	if (type == 1)
	{
		double x = read_f64(&r), y = read_f64(&r);
		if (!r.failed)
			result = new_object(env, GEOMETRY "Point", "(DD)V", x, y);
	}
	else if (type == 3 || type == 5 || type == 8)
	{
		double xmin = read_f64(&r), ymin = read_f64(&r), xmax = read_f64(&r), ymax = read_f64(&r);
		int partCount = type == 8 ? 0 : read_i32(&r);
		int pointCount = read_i32(&r);
		if (!r.failed && partCount >= 0 && pointCount >= 0 && (type == 8 || partCount > 0)
				&& (size_t) partCount * 4 + (size_t) pointCount * 16 <= r.length - r.pos)
		{
			int *parts = malloc((partCount + 1) * sizeof(int));
			double *xy = malloc((2 * (size_t) pointCount + 1) * sizeof(double));
			int valid = 1;
			for (int i = 0; i < partCount; i++)
			{
				parts[i] = read_i32(&r);
				if (parts[i] < (i ? parts[i - 1] : 0) || parts[i] > pointCount || (i == 0 && parts[0] != 0))
					valid = 0;
			}
			parts[partCount] = pointCount;
			for (int i = 0; i < 2 * pointCount; i++)
				xy[i] = read_f64(&r);
			jobject envelope = new_envelope(env, xmin, ymin, xmax, ymax);
			if (!valid)
				result = NULL;
			else if (type == 8)
			{
				result = new_object(env, GEOMETRY "MultiPoint", "(IL" GEOMETRY "IEnvelope;)V", pointCount, envelope);
				for (int i = 0; i < pointCount; i++)
					set_geometry(env, result, i, new_object(env, GEOMETRY "Point", "(DD)V", xy[2 * i], xy[2 * i + 1]));
			}
			else if (type == 5)
				result = new_polygons(env, envelope, xy, parts, partCount);
			else if (partCount == 1)
				result = new_line(env, GEOMETRY "LineString", xy, 0, pointCount);
			else
			{
				result = new_object(env, GEOMETRY "MultiLineString", "(IL" GEOMETRY "IEnvelope;)V", partCount, envelope);
				for (int i = 0; i < partCount; i++)
					set_geometry(env, result, i, new_line(env, GEOMETRY "LineString", xy, parts[i], parts[i + 1]));
			}
			free(parts);
			free(xy);
		}
	}
	(*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
	return result;
}

/* ---- OpenSourceMapLayer: Web Mercator in world pixels (y grows northward) --------------------- */

JNIEXPORT jobject JNICALL Java_cn_braverex_ucmap_OpenSourceMapLayer_fromLonLat0(JNIEnv *env, jclass cls,
		jdouble lon, jdouble lat, jfloat worldSize)
{
	(void) cls;
	double x = (lon + 180) / 360 * worldSize;
	double y = worldSize / 2.0 + worldSize / (2 * M_PI) * log(tan(M_PI / 4 + lat * M_PI / 360));
	return new_object(env, GEOMETRY "Point", "(DD)V", x, y);
}

JNIEXPORT jobject JNICALL Java_cn_braverex_ucmap_OpenSourceMapLayer_toLonLat0(JNIEnv *env, jclass cls,
		jdouble x, jdouble y, jfloat worldSize)
{
	(void) cls;
	double lon = x / worldSize * 360 - 180;
	double lat = atan(sinh((y - worldSize / 2.0) * 2 * M_PI / worldSize)) * 180 / M_PI;
	return new_object(env, GEOMETRY "Point", "(DD)V", lon, lat);
}

/* ---- Tile URLs -------------------------------------------------------------------------------- */

/* The next tile server in minServerID..maxServerID, kept in the byte field named by counter. */
static int next_server(JNIEnv *env, jobject tile, const char *counter)
{
	jclass cls = (*env)->GetObjectClass(env, tile);
	jfieldID pos = (*env)->GetFieldID(env, cls, counter, "B");
	int min = (*env)->GetByteField(env, tile, (*env)->GetFieldID(env, cls, "minServerID", "B"));
	int max = (*env)->GetByteField(env, tile, (*env)->GetFieldID(env, cls, "maxServerID", "B"));
	int server = (*env)->GetByteField(env, tile, pos) + 1;
	if (server < min || server > max)
		server = min;
	(*env)->SetByteField(env, tile, pos, (jbyte) server);
	return server;
}

static int int_field(JNIEnv *env, jobject object, const char *name)
{
	return (*env)->GetIntField(env, object, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, object), name, "I"));
}

static void set_string_field(JNIEnv *env, jobject object, const char *name, const char *value)
{
	(*env)->SetObjectField(env, object, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, object), name,
			"Ljava/lang/String;"), (*env)->NewStringUTF(env, value));
}

/* Bing: the tile's quadkey, one digit (0-3) a level from the top, then the map version. */
JNIEXPORT jboolean JNICALL Java_cn_braverex_ucmap_Tile_makeBingMapURL0(JNIEnv *env, jobject tile, jstring version, jint zoom)
{
	if (zoom < 0 || zoom > 30)
		return JNI_FALSE;
	int row = int_field(env, tile, "row"), col = int_field(env, tile, "col");
	char quadkey[32];
	for (int level = zoom; level > 0; level--)
		quadkey[zoom - level] = (char) ('0' + ((col >> (level - 1)) & 1) + 2 * ((row >> (level - 1)) & 1));
	quadkey[zoom] = 0;
	const char *ver = version ? (*env)->GetStringUTFChars(env, version, NULL) : "";
	char url[256];
	snprintf(url, sizeof url, "http://ecn.t%d.tiles.virtualearth.net/tiles/r%s?g=%s", next_server(env, tile, "posServerID"),
			quadkey, ver);
	if (version)
		(*env)->ReleaseStringUTFChars(env, version, ver);
	set_string_field(env, tile, "url", url);
	return JNI_TRUE;
}

/*
 * Google: the map tile at x = col, y = row, z = zoom. In aerial mode (1) url is the satellite tile
 * and url2 its label overlay of labelVersion.
 */
JNIEXPORT jboolean JNICALL Java_cn_braverex_ucmap_Tile_makeGoogleMapURL0(JNIEnv *env, jobject tile, jstring version,
		jint zoom, jint mode, jstring labelVersion, jint r)
{
	(void) r;
	int row = int_field(env, tile, "row"), col = int_field(env, tile, "col");
	const char *ver = version ? (*env)->GetStringUTFChars(env, version, NULL) : "";
	char url[256];
	snprintf(url, sizeof url, "http://mt%d.google.com/vt/lyrs=%s@%s&hl=zh-CN&x=%d&y=%d&z=%d",
			next_server(env, tile, "posServerID"), mode == 1 ? "s" : "m", ver, col, row, zoom);
	set_string_field(env, tile, "url", url);
	if (version)
		(*env)->ReleaseStringUTFChars(env, version, ver);
	if (mode == 1 && labelVersion != NULL)
	{
		const char *label = (*env)->GetStringUTFChars(env, labelVersion, NULL);
		snprintf(url, sizeof url, "http://mt%d.google.com/vt/lyrs=h@%s&hl=zh-CN&x=%d&y=%d&z=%d",
				next_server(env, tile, "posServerID2"), label, col, row, zoom);
		(*env)->ReleaseStringUTFChars(env, labelVersion, label);
		set_string_field(env, tile, "url2", url);
	}
	return JNI_TRUE;
}

/* ---- MapLoader.initLayer ---------------------------------------------------------------------- */

/*
 * The resolutions (map units per pixel) of a tiled layer over xmin..xmax, levelCount levels from
 * the coarsest, each half the one before: the first shows the width in rate tiles of tileWidth
 * pixels. Null when the licence is not valid for this device and package.
 */
JNIEXPORT jfloatArray JNICALL Java_cn_braverex_ucmap_MapLoader_initLayer(JNIEnv *env, jclass cls, jobject mapControl,
		jfloat xmin, jfloat ymin, jfloat xmax, jfloat ymax, jfloatArray zooms, jint levelCount, jint tileWidth,
		jint tileHeight, jfloat rate, jbyte type, jbyteArray licence, jstring layerUrl, jobject phoneInfo,
		jstring packageName)
{
	(void) cls; (void) mapControl; (void) ymin; (void) ymax; (void) zooms; (void) tileHeight; (void) type; (void) layerUrl;
	if (!ucmap_licence_valid(env, licence, phoneInfo, packageName) || levelCount <= 0)
		return NULL;
	jfloatArray result = (*env)->NewFloatArray(env, levelCount);
	jfloat *z = (*env)->GetFloatArrayElements(env, result, NULL);
	z[0] = (xmax - xmin) / (rate * tileWidth);
	for (int i = 1; i < levelCount; i++)
		z[i] = z[i - 1] / 2;
	(*env)->ReleaseFloatArrayElements(env, result, z, 0);
	return result;
}
