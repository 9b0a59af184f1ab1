/*
 * Stand-in for the Belretix native client library odxcljdbc.
 *
 * The product's library talks to the Belretix host server, which can't be had here. This
 * stand-in implements the JNI functions that belretix.client.OdxCLJNative declares and hands
 * the SQL to SQLite instead: the DSN is a SQLite database file (or SQLite URI). The byte[]
 * values it returns (instance, connect result, result descriptor, info and fetch buffers) are
 * its own layout; Java treats them as opaque.
 */
#include <jni.h>
#include <sqlite3.h>
#include <ctype.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MAX_SLOTS 1024
#define MAX_CURSORS 64
#define RSI_ITEMS 21
#define TIMEOUT_CODE 10165

/* java.sql.Types */
#define T_BIT -7
#define T_TINYINT -6
#define T_BIGINT -5
#define T_CHAR 1
#define T_INTEGER 4
#define T_SMALLINT 5
#define T_FLOAT 6
#define T_VARCHAR 12
#define T_DATE 91
#define T_TIME 92
#define T_TIMESTAMP 93

typedef struct {
  int id;
  sqlite3_stmt *stmt;
  int ncols;
  int rowLen;
  int *off;
  int *size;
} cursor_t;

typedef struct {
  int used;
  int generation;
  sqlite3 *db;
  char env[256];
  char errmsg[1024];
  int nextCursor;
  int statementId;
  double deadline;
  int timedOut;
  cursor_t cursors[MAX_CURSORS];
} slot_t;

static slot_t g_slots[MAX_SLOTS];
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

/* ---------------------------------------------------------------------------------------- */
/* Growing byte buffer                                                                      */
/* ---------------------------------------------------------------------------------------- */

typedef struct {
  char *p;
  size_t n, cap;
} buf_t;

static void buf_add(buf_t *b, const void *data, size_t n)
{
  if (b->n + n > b->cap) {
    b->cap = (b->n + n) * 2 + 64;
    b->p = realloc(b->p, b->cap);
  }
  memcpy(b->p + b->n, data, n);
  b->n += n;
}

static void buf_int(buf_t *b, int32_t v) { buf_add(b, &v, sizeof v); }
static void buf_str(buf_t *b, const char *s) { buf_add(b, s ? s : "", strlen(s ? s : "") + 1); }

static void buf_num(buf_t *b, long long v)
{
  char t[32];
  snprintf(t, sizeof t, "%lld", v);
  buf_str(b, t);
}

static jbyteArray buf_array(JNIEnv *env, buf_t *b)
{
  jbyteArray a = (*env)->NewByteArray(env, (jsize) b->n);
  (*env)->SetByteArrayRegion(env, a, 0, (jsize) b->n, (const jbyte *) b->p);
  free(b->p);
  return a;
}

/* ---------------------------------------------------------------------------------------- */
/* Strings between Java (UTF-16) and SQLite (UTF-8)                                          */
/* ---------------------------------------------------------------------------------------- */

static char *jstr(JNIEnv *env, jstring s)
{
  if (s == NULL) return NULL;
  jsize n = (*env)->GetStringLength(env, s);
  jchar *u = malloc((n + 1) * sizeof(jchar));
  (*env)->GetStringRegion(env, s, 0, n, u);
  char *out = malloc(n * 3 + 1), *o = out;
  for (jsize i = 0; i < n; i++) {
    unsigned long c = u[i];
    if (c >= 0xD800 && c < 0xDC00 && i + 1 < n && u[i + 1] >= 0xDC00 && u[i + 1] < 0xE000)
      c = 0x10000 + ((c - 0xD800) << 10) + (u[++i] - 0xDC00);
    if (c < 0x80) *o++ = (char) c;
    else if (c < 0x800) { *o++ = 0xC0 | (c >> 6); *o++ = 0x80 | (c & 0x3F); }
    else if (c < 0x10000) { *o++ = 0xE0 | (c >> 12); *o++ = 0x80 | ((c >> 6) & 0x3F); *o++ = 0x80 | (c & 0x3F); }
    else { *o++ = 0xF0 | (c >> 18); *o++ = 0x80 | ((c >> 12) & 0x3F); *o++ = 0x80 | ((c >> 6) & 0x3F); *o++ = 0x80 | (c & 0x3F); }
  }
  *o = 0;
  free(u);
  return out;
}

static jstring mkstr(JNIEnv *env, const char *p, int n)
{
  const unsigned char *s = (const unsigned char *) p;
  jchar *u = malloc((n + 1) * sizeof(jchar));
  int k = 0;
  for (int i = 0; i < n;) {
    unsigned long c = s[i];
    int len = c < 0x80 ? 1 : (c >> 5) == 6 ? 2 : (c >> 4) == 14 ? 3 : (c >> 3) == 30 ? 4 : 0;
    if (len == 0 || i + len > n) { u[k++] = (jchar) c; i++; continue; }
    if (len > 1) {
      c &= 0xFF >> (len + 1);
      for (int j = 1; j < len; j++) c = (c << 6) | (s[i + j] & 0x3F);
    }
    i += len;
    if (c >= 0x10000) { c -= 0x10000; u[k++] = 0xD800 + (c >> 10); u[k++] = 0xDC00 + (c & 0x3FF); }
    else u[k++] = (jchar) c;
  }
  jstring r = (*env)->NewString(env, u, k);
  free(u);
  return r;
}

static jstring cstr(JNIEnv *env, const char *s) { return s ? mkstr(env, s, (int) strlen(s)) : NULL; }

static void upper(char *s) { for (; *s; s++) *s = (char) toupper((unsigned char) *s); }

/* ---------------------------------------------------------------------------------------- */
/* Instances and status                                                                     */
/* ---------------------------------------------------------------------------------------- */

static slot_t *get_slot(JNIEnv *env, jbyteArray instance)
{
  int32_t id[2];
  if (instance == NULL || (*env)->GetArrayLength(env, instance) < (jsize) sizeof id) return NULL;
  (*env)->GetByteArrayRegion(env, instance, 0, sizeof id, (jbyte *) id);
  if (id[0] < 0 || id[0] >= MAX_SLOTS) return NULL;
  slot_t *s = &g_slots[id[0]];
  return (s->used && s->generation == id[1]) ? s : NULL;
}

static void set_status(JNIEnv *env, jintArray status, int idx, jint v)
{
  (*env)->SetIntArrayRegion(env, status, idx, 1, &v);
}

static jint status_at(JNIEnv *env, jintArray status, int idx)
{
  jint v;
  (*env)->GetIntArrayRegion(env, status, idx, 1, &v);
  return v;
}

static const struct { int code; const char *msg; } g_messages[] = {
  {10165, "Timeout occurred"}, {11032, "End of data"},
  {25500, "Not implemented"}, {25501, "No result set"}, {25502, "Connection not open"},
  {25503, "Invalid column number"}, {25504, "Statement is closed"}, {25505, "Fetch forward only"},
  {25506, "Invalid column name"}, {25507, "No stored procedure"}, {25508, "No rollback"},
  {25509, "Always auto commit"}, {25510, "No modified access"}, {25511, "No transaction"},
  {25512, "Reuse of a closed connection"}, {25513, "No prepared SQL"},
  {25515, "Result set in batch"}, {25516, "Incorrect fetch size"}, {25517, "Unknown URL"},
  {25518, "Value needed"}, {25519, "Incorrect parameter index"}, {25520, "Binary too long"},
  {25521, "Incorrect start position"}, {25522, "No SQL in batch"}, {25523, "Unknown object type"},
  {25524, "Object not supported"}, {25525, "No database in data source"},
  {25526, "Incorrect user name"}, {25527, "Incorrect password"}, {25528, "User name required"},
  {25529, "Password required"}, {25530, "Data source already open"}, {25531, "Data source closed"},
  {25532, "Connection manager closed"}, {25533, "No fetch"}, {25534, "No scrollable result set"},
  {25535, "No connection available"}, {25536, "No updateable result set"},
  {25537, "Internal error"}, {25538, "No insert row"}, {25539, "No update row"},
  {25540, "Can't delete the insert row"}, {25541, "Can't find the row to delete"},
  {25542, "Can't find the row to update"}, {25543, "Invalid config file"},
  {25544, "Invalid connection option"}, {25545, "Unknown rule name"}, {25546, "Missing class name"},
  {25547, "Missing default server"}, {25548, "Missing conditions"}, {25549, "Null JDBC driver"},
  {25550, "Null connection string"}, {25551, "No server to connect"},
  {25552, "Unable to load driver"}, {25553, "Unknown rule type"}, {25554, "Unable to load class"},
};

static const char *static_message(int code)
{
  for (size_t i = 0; i < sizeof g_messages / sizeof g_messages[0]; i++)
    if (g_messages[i].code == code) return g_messages[i].msg;
  return NULL;
}

/* Records the error of a call: the code in status[0], the message kept and returned. */
static jbyteArray fail(JNIEnv *env, slot_t *s, jintArray status, int code, const char *msg)
{
  char tmp[1024];
  if (msg == NULL) msg = static_message(code);
  if (msg == NULL) { snprintf(tmp, sizeof tmp, "Error %d", code); msg = tmp; }
  if (s) snprintf(s->errmsg, sizeof s->errmsg, "%s", msg);
  set_status(env, status, 0, code);
  jsize n = (jsize) strlen(msg);
  jbyteArray a = (*env)->NewByteArray(env, n);
  (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *) msg);
  return a;
}

static jbyteArray fail_db(JNIEnv *env, slot_t *s, jintArray status, int rc)
{
  if (s->timedOut) return fail(env, s, status, TIMEOUT_CODE, NULL);
  return fail(env, s, status, rc, sqlite3_errmsg(s->db));
}

static cursor_t *find_cursor(slot_t *s, int id)
{
  for (int i = 0; id != 0 && i < MAX_CURSORS; i++)
    if (s->cursors[i].id == id) return &s->cursors[i];
  return NULL;
}

static void close_cursor(slot_t *s, int id)
{
  cursor_t *c = find_cursor(s, id);
  if (c == NULL) return;
  sqlite3_finalize(c->stmt);
  free(c->off);
  free(c->size);
  memset(c, 0, sizeof *c);
}

/* Field idx of a table buffer: int32 rows, int32 columns, then NUL-terminated strings. */
static const char *field(JNIEnv *env, jbyteArray buffer, int idx, char *out, size_t outLen)
{
  out[0] = 0;
  if (buffer == NULL) return out;
  jsize n = (*env)->GetArrayLength(env, buffer);
  char *b = (char *) (*env)->GetByteArrayElements(env, buffer, NULL);
  int32_t nrows, ncols;
  memcpy(&nrows, b, 4);
  memcpy(&ncols, b + 4, 4);
  jsize pos = 8;
  if (nrows < 0) pos += 8 * -nrows;  /* result descriptor: column offsets and sizes first */
  for (int i = 0; i < idx && pos < n; pos++)
    if (b[pos] == 0) i++;
  if (pos < n) snprintf(out, outLen, "%s", b + pos);
  (*env)->ReleaseByteArrayElements(env, buffer, (jbyte *) b, JNI_ABORT);
  return out;
}

static int info_count(JNIEnv *env, jbyteArray buffer)
{
  int32_t nrows = 0;
  if (buffer != NULL && (*env)->GetArrayLength(env, buffer) >= 4)
    (*env)->GetByteArrayRegion(env, buffer, 0, 4, (jbyte *) &nrows);
  return nrows;
}

static int info_cols(JNIEnv *env, jbyteArray buffer)
{
  int32_t ncols = 0;
  if (buffer != NULL && (*env)->GetArrayLength(env, buffer) >= 8)
    (*env)->GetByteArrayRegion(env, buffer, 4, 4, (jbyte *) &ncols);
  return ncols;
}

static jstring info_string(JNIEnv *env, jbyteArray buffer, int row, int col)
{
  char out[4096];
  return cstr(env, field(env, buffer, (row - 1) * info_cols(env, buffer) + col - 1, out, sizeof out));
}

static int info_int(JNIEnv *env, jbyteArray buffer, int row, int col)
{
  char out[64];
  return atoi(field(env, buffer, (row - 1) * info_cols(env, buffer) + col - 1, out, sizeof out));
}

/* ---------------------------------------------------------------------------------------- */
/* Declared types                                                                           */
/* ---------------------------------------------------------------------------------------- */

static int decl_type(const char *decl)
{
  char t[128];
  if (decl == NULL || !*decl) return T_VARCHAR;
  snprintf(t, sizeof t, "%s", decl);
  upper(t);
  if (strstr(t, "BIGINT")) return T_BIGINT;
  if (strstr(t, "SMALLINT")) return T_SMALLINT;
  if (strstr(t, "TINYINT")) return T_TINYINT;
  if (strstr(t, "INT")) return T_INTEGER;
  if (strstr(t, "VARCHAR") || strstr(t, "VARYING")) return T_VARCHAR;
  if (strstr(t, "CHAR")) return T_CHAR;
  if (strstr(t, "TEXT") || strstr(t, "CLOB") || strstr(t, "BLOB")) return T_VARCHAR;
  if (strstr(t, "REAL") || strstr(t, "FLOA") || strstr(t, "DOUB") || strstr(t, "NUMERIC") || strstr(t, "DECIMAL"))
    return T_FLOAT;
  if (strstr(t, "TIMESTAMP") || strstr(t, "DATETIME")) return T_TIMESTAMP;
  if (strstr(t, "DATE")) return T_DATE;
  if (strstr(t, "TIME")) return T_TIME;
  if (strstr(t, "BOOL") || strstr(t, "BIT")) return T_BIT;
  return T_VARCHAR;
}

/* Storage class of SQLite's type affinity: 1 integer, 2 float, 3 text, 4 blob. */
static int decl_affinity(const char *decl)
{
  char t[128];
  if (decl == NULL || !*decl) return 4;
  snprintf(t, sizeof t, "%s", decl);
  upper(t);
  if (strstr(t, "INT")) return 1;
  if (strstr(t, "CHAR") || strstr(t, "CLOB") || strstr(t, "TEXT")) return 3;
  if (strstr(t, "BLOB")) return 4;
  return 2;
}

/* The (n) or (p, s) of a declared type; 0 when absent. */
static void decl_size(const char *decl, int *n, int *s)
{
  const char *p = decl ? strchr(decl, '(') : NULL;
  *n = *s = 0;
  if (p == NULL) return;
  *n = atoi(p + 1);
  p = strchr(p, ',');
  if (p) *s = atoi(p + 1);
}

/* Column size: the declared length, else the display width of the type. */
static int column_size(const char *decl)
{
  int n, s;
  decl_size(decl, &n, &s);
  if (n > 0) return n;
  switch (decl_type(decl)) {
    case T_BIGINT: return 20;
    case T_INTEGER: return 11;
    case T_SMALLINT: return 6;
    case T_TINYINT: return 4;
    case T_FLOAT: return 22;
    case T_DATE: return 10;
    case T_TIME: return 8;
    case T_TIMESTAMP: return 23;
    case T_BIT: case T_CHAR: return 1;
  }
  return 255;
}

/* ---------------------------------------------------------------------------------------- */
/* Values in the fetch buffer: per column an int32 length, then the column's bytes           */
/* ---------------------------------------------------------------------------------------- */

typedef struct {
  int32_t ncols, rowLen;
} desc_head_t;

static int column_slot(JNIEnv *env, jbyteArray descriptor, int col, int *size)
{
  desc_head_t h;
  int32_t off = -1;
  *size = 0;
  if (descriptor == NULL) return -1;
  (*env)->GetByteArrayRegion(env, descriptor, 0, sizeof h, (jbyte *) &h);
  h.ncols = -h.ncols;
  if (col < 1 || col > h.ncols) return -1;
  (*env)->GetByteArrayRegion(env, descriptor, 8 + 4 * (col - 1), 4, (jbyte *) &off);
  (*env)->GetByteArrayRegion(env, descriptor, 8 + 4 * (h.ncols + col - 1), 4, (jbyte *) size);
  return off;
}

/* Copies the text of a value into out (NUL-terminated); returns its length or -1. */
static int read_value(JNIEnv *env, jbyteArray buffer, jbyteArray descriptor, int row, int col, int rowLen,
                      char **out)
{
  int size, off = column_slot(env, descriptor, col, &size);
  int32_t len;
  *out = NULL;
  if (off < 0 || buffer == NULL || row < 1) return -1;
  jsize pos = (jsize) (row - 1) * rowLen + off;
  if (pos + 4 + size > (*env)->GetArrayLength(env, buffer)) return -1;
  (*env)->GetByteArrayRegion(env, buffer, pos, 4, (jbyte *) &len);
  if (len < 0 || len > size) len = 0;
  *out = malloc(len + 1);
  (*env)->GetByteArrayRegion(env, buffer, pos + 4, len, (jbyte *) *out);
  (*out)[len] = 0;
  return len;
}

static void write_value(JNIEnv *env, jbyteArray buffer, jbyteArray descriptor, int row, int col, int rowLen,
                        const char *text, int len)
{
  int size, off = column_slot(env, descriptor, col, &size);
  if (off < 0 || buffer == NULL || row < 1) return;
  jsize pos = (jsize) (row - 1) * rowLen + off;
  if (pos + 4 + size > (*env)->GetArrayLength(env, buffer)) return;
  int32_t n = len > size ? size : len;
  (*env)->SetByteArrayRegion(env, buffer, pos, 4, (const jbyte *) &n);
  (*env)->SetByteArrayRegion(env, buffer, pos + 4, n, (const jbyte *) text);
}

static long long to_long(const char *t)
{
  char *end;
  long long v = strtoll(t, &end, 10);
  while (isspace((unsigned char) *end)) end++;
  return *end ? (long long) strtod(t, NULL) : v;
}

/* Parses YYYY-MM-DD[ HH:MM[:SS[.fff]]], HH:MM[:SS[.fff]] or whole epoch milliseconds. */
static int parse_timestamp(const char *t, int v[7])
{
  memset(v, 0, 7 * sizeof(int));
  while (isspace((unsigned char) *t)) t++;
  if (!*t) return 0;
  const char *p = t + (*t == '-');
  while (isdigit((unsigned char) *p)) p++;
  if (!*p) {
    long long ms = strtoll(t, NULL, 10);
    time_t sec = (time_t) (ms / 1000);
    int frac = (int) (ms % 1000);
    if (frac < 0) { frac += 1000; sec--; }
    struct tm tm;
    localtime_r(&sec, &tm);
    v[0] = tm.tm_year + 1900; v[1] = tm.tm_mon + 1; v[2] = tm.tm_mday;
    v[3] = tm.tm_hour; v[4] = tm.tm_min; v[5] = tm.tm_sec; v[6] = frac;
    return 1;
  }
  if (sscanf(t, "%d-%d-%d", &v[0], &v[1], &v[2]) == 3) {
    t = strpbrk(t, " T");
    if (t == NULL) return 1;
    t++;
  } else {
    v[0] = 1970; v[1] = 1; v[2] = 1;
  }
  if (sscanf(t, "%d:%d:%d", &v[3], &v[4], &v[5]) < 2) return v[0] != 1970;
  p = strchr(t, '.');
  if (p) {
    int scale = 100;
    for (p++; isdigit((unsigned char) *p) && scale > 0; p++, scale /= 10) v[6] += (*p - '0') * scale;
  }
  return 1;
}

/* ---------------------------------------------------------------------------------------- */
/* SQL text: string literals use backslash escapes (\' and \\)                               */
/* ---------------------------------------------------------------------------------------- */

static char *unescape_sql(const char *sql)
{
  char *out = malloc(strlen(sql) * 2 + 1), *o = out;
  char quote = 0;
  for (const char *p = sql; *p; p++) {
    if (quote == '\'' && p[0] == '\\' && (p[1] == '\'' || p[1] == '\\')) {
      p++;
      if (*p == '\'') *o++ = '\'';
      *o++ = *p;
      continue;
    }
    if (quote == 0 && (*p == '\'' || *p == '"')) quote = *p;
    else if (quote && *p == quote) {
      if (p[1] == quote) *o++ = *p++;
      else quote = 0;
    }
    *o++ = *p;
  }
  *o = 0;
  return out;
}

static double now_ms(clockid_t clock)
{
  struct timespec ts;
  clock_gettime(clock, &ts);
  return ts.tv_sec * 1000.0 + ts.tv_nsec / 1e6;
}

static int on_progress(void *arg)
{
  slot_t *s = arg;
  if (s->deadline > 0 && now_ms(CLOCK_MONOTONIC) > s->deadline) s->timedOut = 1;
  return s->timedOut;
}

/* ---------------------------------------------------------------------------------------- */
/* JNI functions                                                                            */
/* ---------------------------------------------------------------------------------------- */

#define FN(ret, name) JNIEXPORT ret JNICALL Java_belretix_client_OdxCLJNative_##name

FN(void, initialize)(JNIEnv *env, jclass cls)
{
  sqlite3_initialize();
}

FN(jintArray, createStatus)(JNIEnv *env, jclass cls)
{
  return (*env)->NewIntArray(env, 20);
}

FN(jbyteArray, createInstance)(JNIEnv *env, jclass cls)
{
  int32_t id[2] = {-1, 0};
  pthread_mutex_lock(&g_lock);
  for (int i = 0; i < MAX_SLOTS; i++) {
    if (!g_slots[i].used) {
      int generation = g_slots[i].generation + 1;
      memset(&g_slots[i], 0, sizeof g_slots[i]);
      g_slots[i].used = 1;
      g_slots[i].generation = generation;
      id[0] = i;
      id[1] = generation;
      break;
    }
  }
  pthread_mutex_unlock(&g_lock);
  jbyteArray a = (*env)->NewByteArray(env, sizeof id);
  (*env)->SetByteArrayRegion(env, a, 0, sizeof id, (const jbyte *) id);
  return a;
}

FN(jstring, getStaticErrorMessage)(JNIEnv *env, jclass cls, jint code)
{
  char tmp[32];
  const char *msg = static_message(code);
  if (msg == NULL) { snprintf(tmp, sizeof tmp, "Error %d", code); msg = tmp; }
  return cstr(env, msg);
}

FN(jstring, getErrorMessage)(JNIEnv *env, jclass cls, jbyteArray instance, jintArray status)
{
  slot_t *s = get_slot(env, instance);
  if (s && s->errmsg[0]) return cstr(env, s->errmsg);
  return Java_belretix_client_OdxCLJNative_getStaticErrorMessage(env, cls, status_at(env, status, 0));
}

FN(jbyteArray, connect)(JNIEnv *env, jclass cls, jstring url, jstring options, jintArray status,
                        jstring user, jstring password, jbyteArray instance)
{
  slot_t *s = get_slot(env, instance);
  if (s == NULL) return fail(env, NULL, status, 25535, NULL);
  char *dsn = jstr(env, url);
  int rc = sqlite3_open_v2(dsn ? dsn : "", &s->db,
                           SQLITE_OPEN_READWRITE | SQLITE_OPEN_CREATE | SQLITE_OPEN_URI | SQLITE_OPEN_FULLMUTEX, NULL);
  if (rc != SQLITE_OK) {
    jbyteArray r = fail(env, s, status, rc, s->db ? sqlite3_errmsg(s->db) : "unable to open database");
    free(dsn);
    return r;
  }
  sqlite3_extended_result_codes(s->db, 1);
  sqlite3_busy_timeout(s->db, 10000);
  const char *file = sqlite3_db_filename(s->db, "main");
  if (file && *file) sqlite3_exec(s->db, "PRAGMA journal_mode=WAL", NULL, NULL, NULL);

  /* Environment name: the file name without folder and extension */
  const char *name = (file && *file) ? file : dsn;
  const char *slash = strrchr(name, '/');
  snprintf(s->env, sizeof s->env, "%s", slash ? slash + 1 : name);
  s->env[strcspn(s->env, "?")] = 0;
  char *dot = strrchr(s->env, '.');
  if (dot && dot != s->env) *dot = 0;
  free(dsn);

  int one = 1;
  buf_t b = {0};
  buf_int(&b, 1);
  buf_int(&b, 7);
  buf_num(&b, *(char *) &one == 1);
  buf_num(&b, sqlite3_db_readonly(s->db, "main") == 1);
  buf_str(&b, sqlite3_libversion());
  buf_str(&b, s->env);
  buf_str(&b, "sqlite_master");
  buf_str(&b, sqlite3_sourceid());
  buf_str(&b, sqlite3_libversion());
  set_status(env, status, 0, 0);
  return buf_array(env, &b);
}

FN(jint, getEndianFlag)(JNIEnv *env, jclass cls, jbyteArray result) { return info_int(env, result, 1, 1); }
FN(jboolean, getReadOnlyFlag)(JNIEnv *env, jclass cls, jbyteArray result) { return info_int(env, result, 1, 2) != 0; }
FN(jstring, getOaVersion)(JNIEnv *env, jclass cls, jbyteArray result) { return info_string(env, result, 1, 3); }
FN(jstring, getEnvironmentName)(JNIEnv *env, jclass cls, jbyteArray result) { return info_string(env, result, 1, 4); }
FN(jstring, getSyscatName)(JNIEnv *env, jclass cls, jbyteArray result) { return info_string(env, result, 1, 5); }
FN(jstring, getAddinVersion)(JNIEnv *env, jclass cls, jbyteArray result) { return info_string(env, result, 1, 6); }
FN(jstring, getOdbcSrvVersion)(JNIEnv *env, jclass cls, jbyteArray result) { return info_string(env, result, 1, 7); }

/* Steps a statement without result columns to its end; returns the SQLite result code. */
static int run_to_end(sqlite3_stmt *stmt)
{
  int rc;
  while ((rc = sqlite3_step(stmt)) == SQLITE_ROW) {}
  return rc == SQLITE_DONE ? SQLITE_OK : rc;
}

static int is_blank(const char *p)
{
  for (; p && *p; p++) if (!isspace((unsigned char) *p) && *p != ';') return 0;
  return 1;
}

/* Builds the result descriptor and the cursor of a query; status[3] gets the real row count. */
static jbyteArray describe(JNIEnv *env, slot_t *s, jintArray status, sqlite3_stmt *stmt)
{
  int ncols = sqlite3_column_count(stmt);
  int *longest = calloc(ncols, sizeof(int)), *subtype = calloc(ncols, sizeof(int));
  int rows = 0, rc;
  while ((rc = sqlite3_step(stmt)) == SQLITE_ROW) {
    for (int c = 0; c < ncols; c++) {
      if (rows == 0) subtype[c] = sqlite3_column_type(stmt, c);
      sqlite3_column_text(stmt, c);
      int n = sqlite3_column_bytes(stmt, c);
      if (n > longest[c]) longest[c] = n;
    }
    rows++;
  }
  if (rc != SQLITE_DONE) {
    free(longest);
    free(subtype);
    sqlite3_finalize(stmt);
    return fail_db(env, s, status, rc);
  }
  sqlite3_reset(stmt);

  cursor_t *cur = NULL;
  for (int i = 0; i < MAX_CURSORS && cur == NULL; i++)
    if (s->cursors[i].id == 0) cur = &s->cursors[i];
  if (cur == NULL) {
    free(longest);
    free(subtype);
    sqlite3_finalize(stmt);
    return fail(env, s, status, 25535, "Too many open cursors");
  }
  cur->id = ++s->nextCursor;
  cur->stmt = stmt;
  cur->ncols = ncols;
  cur->off = calloc(ncols, sizeof(int));
  cur->size = calloc(ncols, sizeof(int));

  buf_t items = {0};
  const char *table0 = NULL, *db0 = NULL;
  int updatable = 1;
  for (int c = 0; c < ncols; c++) {
    const char *decl = sqlite3_column_decltype(stmt, c);
    const char *db = sqlite3_column_database_name(stmt, c);
    const char *table = sqlite3_column_table_name(stmt, c);
    const char *origin = sqlite3_column_origin_name(stmt, c);
    int isColumn = origin != NULL;
    int n, scale, type, length, precision;
    char options[64] = "", originUpper[256] = "", label[256];
    decl_size(decl, &n, &scale);
    if (decl != NULL) type = decl_type(decl);
    else type = subtype[c] == SQLITE_INTEGER ? T_INTEGER : subtype[c] == SQLITE_FLOAT ? T_FLOAT : T_VARCHAR;
    length = (n > 0 && (type == T_CHAR || type == T_VARCHAR)) ? n : (longest[c] > 0 ? longest[c] : 1);
    precision = (n > 0 && (type == T_FLOAT || type == T_CHAR)) ? n : length;
    if (type != T_FLOAT) scale = 0;
    int width = decl != NULL ? column_size(decl) : 0;
    cur->size[c] = longest[c] > length ? longest[c] : length;
    if (width > cur->size[c]) cur->size[c] = width;
    cur->off[c] = cur->rowLen;
    cur->rowLen += 4 + cur->size[c];
    if (isColumn) {
      int notNull = 0, pk = 0, autoinc = 0;
      sqlite3_table_column_metadata(s->db, db, table, origin, NULL, NULL, &notNull, &pk, &autoinc);
      snprintf(options, sizeof options, "%s%s%s", notNull ? "NOT NULL " : "", pk ? "PRIMARY KEY " : "",
               autoinc ? "AUTOINCREMENT " : "");
      if (*options) options[strlen(options) - 1] = 0;
      snprintf(originUpper, sizeof originUpper, "%s", origin);
      upper(originUpper);
      if (table0 == NULL) { table0 = table; db0 = db; }
      else if (strcmp(table0, table) != 0 || strcmp(db0, db) != 0) updatable = 0;
    } else {
      updatable = 0;
    }
    snprintf(label, sizeof label, "%s", sqlite3_column_name(stmt, c));
    upper(label);
    int affinity = isColumn ? decl_affinity(decl) : 0;
    int oaLength = !isColumn ? 0 : affinity <= 2 ? 8 : n > 0 ? n : length;
    buf_num(&items, isColumn ? 1 : 2);                       /* 1 TYPE */
    buf_num(&items, rows ? subtype[c] : 5);                  /* 2 SUBTYPE */
    buf_str(&items, s->env);                                 /* 3 ENVIRONMENT */
    buf_str(&items, isColumn ? db : "");                     /* 4 DATABASE */
    buf_str(&items, isColumn ? table : "");                  /* 5 TABLE */
    buf_str(&items, originUpper);                            /* 6 COLUMN */
    buf_str(&items, label);                                  /* 7 LABEL */
    buf_str(&items, sqlite3_column_name(stmt, c));           /* 8 ALIAS */
    buf_num(&items, type);                                   /* 9 DATATYPE */
    buf_num(&items, length);                                 /* 10 LENGTH */
    buf_num(&items, 1);                                      /* 11 OCCUR */
    buf_num(&items, precision);                              /* 12 PRECISION */
    buf_num(&items, scale);                                  /* 13 SCALE */
    buf_num(&items, isColumn);                               /* 14 USAGE */
    buf_str(&items, options);                                /* 15 OPTIONS */
    buf_num(&items, type);                                   /* 16 REQ_DATATYPE */
    buf_num(&items, length);                                 /* 17 REQ_LENGTH */
    buf_num(&items, isColumn);                               /* 18 REQ_USAGE */
    buf_str(&items, options);                                /* 19 REQ_OPTIONS */
    buf_num(&items, affinity);                               /* 20 OA_DATATYPE */
    buf_num(&items, oaLength);                               /* 21 OA_LENGTH */
  }
  if (cur->rowLen < 1) cur->rowLen = 1;

  buf_t b = {0};
  buf_int(&b, -ncols);
  buf_int(&b, cur->rowLen);
  for (int c = 0; c < ncols; c++) buf_int(&b, cur->off[c]);
  for (int c = 0; c < ncols; c++) buf_int(&b, cur->size[c]);
  buf_add(&b, items.p, items.n);
  free(items.p);
  free(longest);
  free(subtype);

  set_status(env, status, 3, rows);
  set_status(env, status, 4, cur->rowLen);
  set_status(env, status, 6, cur->id);
  set_status(env, status, 12, ncols);
  set_status(env, status, 16, updatable);
  return buf_array(env, &b);
}

FN(jbyteArray, executeSQL)(JNIEnv *env, jclass cls, jbyteArray instance, jintArray status, jstring options,
                           jint timeout, jstring sql)
{
  slot_t *s = get_slot(env, instance);
  if (s == NULL || s->db == NULL) return fail(env, s, status, 25502, NULL);
  close_cursor(s, status_at(env, status, 6));
  set_status(env, status, 6, 0);
  set_status(env, status, 12, 0);
  set_status(env, status, 16, 0);
  set_status(env, status, 13, ++s->statementId);
  s->errmsg[0] = 0;

  double cpu = now_ms(CLOCK_PROCESS_CPUTIME_ID), wall = now_ms(CLOCK_MONOTONIC);
  s->timedOut = 0;
  s->deadline = timeout > 0 ? wall + timeout * 1000.0 : 0;
  sqlite3_progress_handler(s->db, 1000, on_progress, s);

  char *text = jstr(env, sql);
  char *work = unescape_sql(text ? text : "");
  const char *tail = work;
  jbyteArray result = NULL;
  int count = 0;
  set_status(env, status, 0, 0);
  set_status(env, status, 3, 0);
  set_status(env, status, 4, 1);
  while (!is_blank(tail)) {
    sqlite3_stmt *stmt = NULL;
    int before = sqlite3_total_changes(s->db);
    int rc = sqlite3_prepare_v2(s->db, tail, -1, &stmt, &tail);
    if (rc != SQLITE_OK) { result = fail_db(env, s, status, rc); break; }
    if (stmt == NULL) continue;
    if (sqlite3_column_count(stmt) > 0 && is_blank(tail)) {
      result = describe(env, s, status, stmt);
      break;
    }
    rc = run_to_end(stmt);
    count = sqlite3_total_changes(s->db) != before ? sqlite3_changes(s->db) : 0;
    sqlite3_finalize(stmt);
    if (rc != SQLITE_OK) { result = fail_db(env, s, status, rc); break; }
    set_status(env, status, 3, count);
  }
  sqlite3_progress_handler(s->db, 0, NULL, NULL);
  s->deadline = 0;
  free(text);
  free(work);
  set_status(env, status, 8, (jint) (now_ms(CLOCK_PROCESS_CPUTIME_ID) - cpu));
  set_status(env, status, 9, (jint) (now_ms(CLOCK_MONOTONIC) - wall));
  set_status(env, status, 10, 0);
  set_status(env, status, 11, 0);
  return result;
}

FN(jint, getResultSetInfoInt)(JNIEnv *env, jclass cls, jbyteArray descriptor, jint item, jint column)
{
  char out[64];
  return atoi(field(env, descriptor, (column - 1) * RSI_ITEMS + item - 1, out, sizeof out));
}

FN(jstring, getResultSetInfoString)(JNIEnv *env, jclass cls, jbyteArray descriptor, jint item, jint column)
{
  char out[1024];
  return cstr(env, field(env, descriptor, (column - 1) * RSI_ITEMS + item - 1, out, sizeof out));
}

FN(jbyteArray, fetch)(JNIEnv *env, jclass cls, jbyteArray instance, jintArray status, jint rows,
                      jbyteArray fetchBuffer, jbyteArray nullBuffer, jbyteArray descriptor)
{
  slot_t *s = get_slot(env, instance);
  if (s == NULL || s->db == NULL) return fail(env, s, status, 25502, NULL);
  cursor_t *c = find_cursor(s, status_at(env, status, 6));
  set_status(env, status, 0, 0);
  set_status(env, status, 3, 0);
  if (c == NULL) return NULL;
  jsize fetchLen = (*env)->GetArrayLength(env, fetchBuffer), nullLen = (*env)->GetArrayLength(env, nullBuffer);
  char *fb = (char *) (*env)->GetByteArrayElements(env, fetchBuffer, NULL);
  char *nb = (char *) (*env)->GetByteArrayElements(env, nullBuffer, NULL);
  int placed = 0, rc = SQLITE_ROW;
  while (placed < rows && (placed + 1) * c->rowLen <= fetchLen && (placed + 1) * c->ncols <= nullLen
         && (rc = sqlite3_step(c->stmt)) == SQLITE_ROW) {
    char *row = fb + placed * c->rowLen;
    for (int i = 0; i < c->ncols; i++) {
      int isNull = sqlite3_column_type(c->stmt, i) == SQLITE_NULL;
      const void *v = sqlite3_column_blob(c->stmt, i);
      int32_t n = isNull ? 0 : sqlite3_column_bytes(c->stmt, i);
      if (n > c->size[i]) n = c->size[i];
      nb[placed * c->ncols + i] = (char) isNull;
      memcpy(row + c->off[i], &n, 4);
      if (n > 0) memcpy(row + c->off[i] + 4, v, n);
    }
    placed++;
  }
  (*env)->ReleaseByteArrayElements(env, fetchBuffer, (jbyte *) fb, 0);
  (*env)->ReleaseByteArrayElements(env, nullBuffer, (jbyte *) nb, 0);
  set_status(env, status, 3, placed);
  if (rc == SQLITE_ROW) return NULL;
  sqlite3_reset(c->stmt);
  return rc == SQLITE_DONE ? NULL : fail_db(env, s, status, rc);
}

FN(jstring, getColumnValueString)(JNIEnv *env, jclass cls, jbyteArray buffer, jbyteArray descriptor, jint row,
                                  jint col, jint rowLen)
{
  char *v;
  int n = read_value(env, buffer, descriptor, row, col, rowLen, &v);
  jstring r = n < 0 ? NULL : mkstr(env, v, n);
  free(v);
  return r;
}

FN(jboolean, getColumnValueBoolean)(JNIEnv *env, jclass cls, jbyteArray buffer, jbyteArray descriptor, jint row,
                                    jint col, jint rowLen)
{
  char *v;
  if (read_value(env, buffer, descriptor, row, col, rowLen, &v) < 0) return JNI_FALSE;
  jboolean r = strcasecmp(v, "true") == 0 || strtod(v, NULL) != 0;
  free(v);
  return r;
}

FN(jstring, getColumnValueBigInt)(JNIEnv *env, jclass cls, jbyteArray buffer, jbyteArray descriptor, jint row,
                                  jint col, jint rowLen, jint endian)
{
  char *v, t[32];
  if (read_value(env, buffer, descriptor, row, col, rowLen, &v) < 0) return NULL;
  snprintf(t, sizeof t, "%lld", to_long(v));
  free(v);
  return cstr(env, t);
}

FN(jint, getColumnValueInt)(JNIEnv *env, jclass cls, jbyteArray buffer, jbyteArray descriptor, jint row,
                            jint col, jint rowLen, jint endian)
{
  char *v;
  if (read_value(env, buffer, descriptor, row, col, rowLen, &v) < 0) return 0;
  jint r = (jint) to_long(v);
  free(v);
  return r;
}

FN(jdouble, getColumnValueDouble)(JNIEnv *env, jclass cls, jbyteArray buffer, jbyteArray descriptor, jint row,
                                  jint col, jint rowLen, jint endian)
{
  char *v;
  if (read_value(env, buffer, descriptor, row, col, rowLen, &v) < 0) return 0;
  jdouble r = strtod(v, NULL);
  free(v);
  return r;
}

FN(jintArray, getColumnValueTimestamp)(JNIEnv *env, jclass cls, jbyteArray buffer, jbyteArray descriptor,
                                       jint row, jint col, jint rowLen, jint endian)
{
  char *v;
  int t[7];
  if (read_value(env, buffer, descriptor, row, col, rowLen, &v) < 0) return NULL;
  int ok = parse_timestamp(v, t);
  free(v);
  if (!ok) return NULL;
  jintArray r = (*env)->NewIntArray(env, 7);
  (*env)->SetIntArrayRegion(env, r, 0, 7, (const jint *) t);
  return r;
}

FN(jboolean, getColumnNullFlag)(JNIEnv *env, jclass cls, jbyteArray nullBuffer, jint row, jint col, jint ncols)
{
  jbyte flag = 0;
  jsize pos = (row - 1) * ncols + col - 1;
  if (nullBuffer != NULL && pos >= 0 && pos < (*env)->GetArrayLength(env, nullBuffer))
    (*env)->GetByteArrayRegion(env, nullBuffer, pos, 1, &flag);
  return flag != 0;
}

FN(void, updateColumnValueString)(JNIEnv *env, jclass cls, jbyteArray buffer, jbyteArray descriptor, jint row,
                                  jint col, jint rowLen, jstring value)
{
  char *v = jstr(env, value);
  write_value(env, buffer, descriptor, row, col, rowLen, v ? v : "", v ? (int) strlen(v) : 0);
  free(v);
}

FN(void, updateColumnValueBoolean)(JNIEnv *env, jclass cls, jbyteArray buffer, jbyteArray descriptor, jint row,
                                   jint col, jint rowLen, jboolean value)
{
  write_value(env, buffer, descriptor, row, col, rowLen, value ? "1" : "0", 1);
}

FN(void, updateColumnValueInt)(JNIEnv *env, jclass cls, jbyteArray buffer, jbyteArray descriptor, jint row,
                               jint col, jint rowLen, jint value, jint endian)
{
  char t[32];
  write_value(env, buffer, descriptor, row, col, rowLen, t, snprintf(t, sizeof t, "%d", value));
}

FN(void, updateColumnValueDouble)(JNIEnv *env, jclass cls, jbyteArray buffer, jbyteArray descriptor, jint row,
                                  jint col, jint rowLen, jdouble value, jint endian)
{
  char t[40];
  write_value(env, buffer, descriptor, row, col, rowLen, t, snprintf(t, sizeof t, "%.17g", value));
}

FN(void, updateColumnValueTimestamp)(JNIEnv *env, jclass cls, jbyteArray buffer, jbyteArray descriptor,
                                     jint row, jint col, jint rowLen, jintArray value, jint endian)
{
  char t[40] = "";
  int n = 0;
  if (value != NULL && (*env)->GetArrayLength(env, value) >= 7) {
    jint v[7];
    (*env)->GetIntArrayRegion(env, value, 0, 7, v);
    n = snprintf(t, sizeof t, "%04d-%02d-%02d %02d:%02d:%02d.%03d", v[0], v[1], v[2], v[3], v[4], v[5], v[6]);
  }
  write_value(env, buffer, descriptor, row, col, rowLen, t, n);
}

FN(jbyteArray, cancel)(JNIEnv *env, jclass cls, jbyteArray instance, jintArray status)
{
  slot_t *s = get_slot(env, instance);
  if (s == NULL || s->db == NULL) return fail(env, s, status, 25502, NULL);
  sqlite3_interrupt(s->db);
  return NULL;
}

FN(jbyteArray, closeCursor)(JNIEnv *env, jclass cls, jbyteArray instance, jintArray status)
{
  slot_t *s = get_slot(env, instance);
  if (s == NULL) return NULL;
  close_cursor(s, status_at(env, status, 6));
  close_cursor(s, status_at(env, status, 7));
  set_status(env, status, 0, 0);
  return NULL;
}

FN(jbyteArray, disconnect)(JNIEnv *env, jclass cls, jbyteArray instance, jintArray status)
{
  slot_t *s = get_slot(env, instance);
  set_status(env, status, 0, 0);
  if (s == NULL) return NULL;
  for (int i = 0; i < MAX_CURSORS; i++)
    if (s->cursors[i].id) close_cursor(s, s->cursors[i].id);
  if (s->db) sqlite3_close_v2(s->db);
  pthread_mutex_lock(&g_lock);
  s->db = NULL;
  s->used = 0;
  pthread_mutex_unlock(&g_lock);
  return NULL;
}

FN(jint, getInfoCount)(JNIEnv *env, jclass cls, jbyteArray buffer)
{
  return info_count(env, buffer);
}

/* ---------------------------------------------------------------------------------------- */
/* Catalog calls: info buffers of rows read from SQLite's own catalog                        */
/* ---------------------------------------------------------------------------------------- */

static int matches(const char *pattern, const char *name)
{
  return pattern == NULL || sqlite3_strlike(pattern, name ? name : "", '\\') == 0;
}

typedef struct {
  JNIEnv *env;
  slot_t *s;
  char *cat, *schema, *table, *column;
  int flags;
  buf_t rows;
  int nrows, ncols;
} catalog_t;

static void catalog_begin(JNIEnv *env, slot_t *s, catalog_t *k, int ncols, jstring cat, jstring schema,
                          jstring table, jstring column)
{
  memset(k, 0, sizeof *k);
  k->env = env;
  k->s = s;
  k->ncols = ncols;
  k->cat = jstr(env, cat);
  k->schema = jstr(env, schema);
  k->table = jstr(env, table);
  k->column = jstr(env, column);
}

/* Adds a row: values[i] goes to column i + 1; NULL values stay empty. */
static void catalog_row(catalog_t *k, const char **values)
{
  for (int i = 0; i < k->ncols; i++) buf_str(&k->rows, values[i]);
  k->nrows++;
}

static jbyteArray catalog_end(catalog_t *k, jintArray status)
{
  buf_t b = {0};
  buf_int(&b, k->nrows);
  buf_int(&b, k->ncols);
  buf_add(&b, k->rows.p ? k->rows.p : "", k->rows.n);
  free(k->rows.p);
  free(k->cat);
  free(k->schema);
  free(k->table);
  free(k->column);
  set_status(k->env, status, 0, 0);
  return buf_array(k->env, &b);
}

/* Calls fn for every table of the catalog whose database, name and type match. */
static void each_table(catalog_t *k, void (*fn)(catalog_t *, const char *db, const char *table, const char *type))
{
  sqlite3_stmt *dbs, *tabs;
  if (k->cat != NULL && sqlite3_stricmp(k->cat, k->s->env) != 0) return;
  sqlite3_prepare_v2(k->s->db, "PRAGMA database_list", -1, &dbs, NULL);
  while (sqlite3_step(dbs) == SQLITE_ROW) {
    const char *db = (const char *) sqlite3_column_text(dbs, 1);
    if (!matches(k->schema, db)) continue;
    int temp = strcmp(db, "temp") == 0;
    char *sql = sqlite3_mprintf("SELECT '%q', 4 UNION ALL SELECT name, CASE WHEN name LIKE 'sqlite\\_%%' ESCAPE '\\' "
                                "THEN 4 ELSE %d END FROM \"%w\".sqlite_master WHERE type = 'table' ORDER BY 1",
                                temp ? "sqlite_temp_master" : "sqlite_master", temp ? 2 : 1, db);
    if (sqlite3_prepare_v2(k->s->db, sql, -1, &tabs, NULL) == SQLITE_OK) {
      while (sqlite3_step(tabs) == SQLITE_ROW) {
        const char *name = (const char *) sqlite3_column_text(tabs, 0);
        int type = sqlite3_column_int(tabs, 1);
        if ((k->flags & type) && matches(k->table, name))
          fn(k, db, name, type == 1 ? "TABLE" : type == 2 ? "LOCAL TEMPORARY" : "SYSTEM TABLE");
      }
      sqlite3_finalize(tabs);
    }
    sqlite3_free(sql);
  }
  sqlite3_finalize(dbs);
}

static sqlite3_stmt *pragma(catalog_t *k, const char *name, const char *db, const char *object)
{
  sqlite3_stmt *stmt = NULL;
  char *sql = sqlite3_mprintf("PRAGMA \"%w\".%s(\"%w\")", db, name, object);
  sqlite3_prepare_v2(k->s->db, sql, -1, &stmt, NULL);
  sqlite3_free(sql);
  return stmt;
}

static void table_row(catalog_t *k, const char *db, const char *table, const char *type)
{
  const char *v[4] = {k->s->env, db, table, type};
  catalog_row(k, v);
}

static void column_rows(catalog_t *k, const char *db, const char *table, const char *type)
{
  sqlite3_stmt *cols = pragma(k, "table_info", db, table);
  while (cols && sqlite3_step(cols) == SQLITE_ROW) {
    const char *name = (const char *) sqlite3_column_text(cols, 1);
    const char *decl = (const char *) sqlite3_column_text(cols, 2);
    if (!matches(k->column, name)) continue;
    int n, scale, dt = decl_type(decl);
    char t[5][24];
    decl_size(decl, &n, &scale);
    snprintf(t[0], 24, "%d", dt);
    snprintf(t[1], 24, "%d", column_size(decl));
    snprintf(t[2], 24, "%d", scale);
    snprintf(t[3], 24, "%d", (dt == T_CHAR || dt == T_VARCHAR) ? n : 0);
    snprintf(t[4], 24, "%d", sqlite3_column_int(cols, 0) + 1);
    const char *v[17] = {k->s->env, db, table, name, t[0], NULL, t[1], NULL, t[2],
                         NULL, NULL, NULL, NULL, NULL, NULL, t[3], t[4]};
    catalog_row(k, v);
  }
  sqlite3_finalize(cols);
}

static void key_rows(catalog_t *k, const char *db, const char *table, const char *type)
{
  sqlite3_stmt *cols = pragma(k, "table_info", db, table);
  while (cols && sqlite3_step(cols) == SQLITE_ROW) {
    if (sqlite3_column_int(cols, 5) == 0) continue;
    const char *v[5] = {k->s->env, db, table, (const char *) sqlite3_column_text(cols, 1),
                        (const char *) sqlite3_column_text(cols, 5)};
    catalog_row(k, v);
  }
  sqlite3_finalize(cols);
}

/* The declared type of a table column, looked up by its position. */
static char *column_decl(catalog_t *k, const char *db, const char *table, int cid)
{
  char *decl = NULL;
  sqlite3_stmt *cols = pragma(k, "table_info", db, table);
  while (cols && sqlite3_step(cols) == SQLITE_ROW)
    if (sqlite3_column_int(cols, 0) == cid) decl = sqlite3_mprintf("%s", sqlite3_column_text(cols, 2));
  sqlite3_finalize(cols);
  return decl;
}

/* One row per key column of every index: index info (component == 0) or components. */
static void index_rows(catalog_t *k, const char *db, const char *table, int component)
{
  sqlite3_stmt *list = pragma(k, "index_list", db, table);
  while (list && sqlite3_step(list) == SQLITE_ROW) {
    const char *index = (const char *) sqlite3_column_text(list, 1);
    if (!component && (k->flags & 8) && !sqlite3_column_int(list, 2)) continue;
    if (component && !matches(k->column, index)) continue;
    sqlite3_stmt *cols = pragma(k, "index_xinfo", db, index);
    int keys = 0, start = 0;
    while (cols && sqlite3_step(cols) == SQLITE_ROW) keys += sqlite3_column_int(cols, 5);
    sqlite3_reset(cols);
    while (cols && sqlite3_step(cols) == SQLITE_ROW) {
      if (!sqlite3_column_int(cols, 5)) continue;
      int cid = sqlite3_column_int(cols, 1);
      const char *name = (const char *) sqlite3_column_text(cols, 2);
      char t[6][24];
      snprintf(t[0], 24, "%d", sqlite3_column_int(cols, 0) + 1);
      if (!component) {
        snprintf(t[1], 24, "%d", keys > 1);
        snprintf(t[2], 24, "%d", !sqlite3_column_int(cols, 3));
        const char *v[10] = {k->s->env, db, table, NULL, NULL, index, t[1], t[0], name, t[2]};
        catalog_row(k, v);
        continue;
      }
      char *decl = cid >= 0 ? column_decl(k, db, table, cid) : NULL;
      int affinity = decl_affinity(decl), size = cid >= 0 ? column_size(decl) : 0, n, s;
      decl_size(decl, &n, &s);
      int storage = cid < 0 ? 0 : affinity <= 2 ? 8 : n > 0 ? n : size;
      snprintf(t[1], 24, "%d", decl_type(decl));
      snprintf(t[2], 24, "%d", size);
      snprintf(t[3], 24, "%d", start);
      snprintf(t[4], 24, "%d", storage);
      snprintf(t[5], 24, "%d", cid < 0);
      const char *v[12] = {k->s->env, db, table, index, name, t[1], NULL, t[2], t[3], t[4], t[5], t[0]};
      catalog_row(k, v);
      start += storage;
      sqlite3_free(decl);
    }
    sqlite3_finalize(cols);
  }
  sqlite3_finalize(list);
}

static void index_info_rows(catalog_t *k, const char *db, const char *table, const char *type)
{
  index_rows(k, db, table, 0);
}

static void component_rows(catalog_t *k, const char *db, const char *table, const char *type)
{
  index_rows(k, db, table, 1);
}

#define CATALOG_SLOT() \
  slot_t *s = get_slot(env, instance); \
  if (s == NULL || s->db == NULL) return fail(env, s, status, 25502, NULL); \
  catalog_t k

FN(jbyteArray, getDatabaseInfo)(JNIEnv *env, jclass cls, jbyteArray instance, jintArray status)
{
  CATALOG_SLOT();
  sqlite3_stmt *dbs;
  catalog_begin(env, s, &k, 1, NULL, NULL, NULL, NULL);
  sqlite3_prepare_v2(s->db, "PRAGMA database_list", -1, &dbs, NULL);
  while (sqlite3_step(dbs) == SQLITE_ROW) {
    const char *v[1] = {(const char *) sqlite3_column_text(dbs, 1)};
    catalog_row(&k, v);
  }
  sqlite3_finalize(dbs);
  return catalog_end(&k, status);
}

FN(jstring, getDatabaseName)(JNIEnv *env, jclass cls, jbyteArray buffer, jint row)
{
  return info_string(env, buffer, row, 1);
}

FN(jbyteArray, getTableInfo)(JNIEnv *env, jclass cls, jbyteArray instance, jintArray status, jstring cat,
                             jstring schema, jstring table, jint flags)
{
  CATALOG_SLOT();
  catalog_begin(env, s, &k, 4, cat, schema, table, NULL);
  k.flags = flags;
  each_table(&k, table_row);
  return catalog_end(&k, status);
}

FN(jbyteArray, getColumnInfo)(JNIEnv *env, jclass cls, jbyteArray instance, jintArray status, jstring cat,
                              jstring schema, jstring table, jstring column)
{
  CATALOG_SLOT();
  catalog_begin(env, s, &k, 17, cat, schema, table, column);
  k.flags = 7;
  each_table(&k, column_rows);
  return catalog_end(&k, status);
}

FN(jbyteArray, getPrimaryKeys)(JNIEnv *env, jclass cls, jbyteArray instance, jintArray status, jstring cat,
                               jstring schema, jstring table)
{
  CATALOG_SLOT();
  catalog_begin(env, s, &k, 5, cat, schema, table, NULL);
  k.flags = 7;
  each_table(&k, key_rows);
  return catalog_end(&k, status);
}

FN(jbyteArray, getIndexInfo)(JNIEnv *env, jclass cls, jbyteArray instance, jintArray status, jstring cat,
                             jstring schema, jstring table, jboolean unique, jboolean approximate)
{
  CATALOG_SLOT();
  catalog_begin(env, s, &k, 10, cat, schema, table, NULL);
  k.flags = 7 | (unique ? 8 : 0);
  each_table(&k, index_info_rows);
  return catalog_end(&k, status);
}

FN(jbyteArray, getComponentInfo)(JNIEnv *env, jclass cls, jbyteArray instance, jintArray status, jstring cat,
                                 jstring schema, jstring table, jstring index)
{
  CATALOG_SLOT();
  catalog_begin(env, s, &k, 12, cat, schema, table, index);
  k.flags = 7;
  each_table(&k, component_rows);
  return catalog_end(&k, status);
}

FN(jstring, getTableInfoValue)(JNIEnv *env, jclass cls, jbyteArray b, jint row, jint col) { return info_string(env, b, row, col); }
FN(jstring, getColumnInfoValueString)(JNIEnv *env, jclass cls, jbyteArray b, jint row, jint col) { return info_string(env, b, row, col); }
FN(jint, getColumnInfoValueInt)(JNIEnv *env, jclass cls, jbyteArray b, jint row, jint col) { return info_int(env, b, row, col); }
FN(jstring, getPrimaryKeysValueString)(JNIEnv *env, jclass cls, jbyteArray b, jint row, jint col) { return info_string(env, b, row, col); }
FN(jint, getPrimaryKeysValueInt)(JNIEnv *env, jclass cls, jbyteArray b, jint row, jint col) { return info_int(env, b, row, col); }
FN(jstring, getIndexInfoValueString)(JNIEnv *env, jclass cls, jbyteArray b, jint row, jint col) { return info_string(env, b, row, col); }
FN(jint, getIndexInfoValueInt)(JNIEnv *env, jclass cls, jbyteArray b, jint row, jint col) { return info_int(env, b, row, col); }
FN(jstring, getComponentInfoValueString)(JNIEnv *env, jclass cls, jbyteArray b, jint row, jint col) { return info_string(env, b, row, col); }
FN(jint, getComponentInfoValueInt)(JNIEnv *env, jclass cls, jbyteArray b, jint row, jint col) { return info_int(env, b, row, col); }
