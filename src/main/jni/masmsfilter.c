/*
 * masmsfilter: the SMS filter engine behind MASMSFilter's native methods.
 * Its data lives in <dbPath>/data/, where MASMSFilter has copied the raw files.
 * Number lists are plain text, one "name<TAB>number" a line: bn.bin black, wn.bin white,
 * li.bin the white entries imported from contacts. List 1 is black, list 0 is white.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_PHONE_NUM_LEN 23
#define LIST_WHITE 0
#define LIST_BLACK 1

typedef struct {
	char *name;
	char *number;
	int fromContacts;
} NumEntry;

typedef struct {
	NumEntry *items;
	int count;
	int cap;
} NumList;

static char gDataPath[1024];
static NumList gLists[2];

static void loadSpamRules(void);

static char *dupstr(const char *s)
{
	char *d = malloc(strlen(s) + 1);
	strcpy(d, s);
	return d;
}

/* Numbers are stored as their last MAX_PHONE_NUM_LEN characters. */
static const char *tailNumber(const char *number)
{
	size_t len = strlen(number);
	return len > MAX_PHONE_NUM_LEN ? number + len - MAX_PHONE_NUM_LEN : number;
}

static void dataFile(char *out, size_t size, const char *name)
{
	snprintf(out, size, "%s/%s", gDataPath, name);
}

static int findNumber(NumList *list, const char *number)
{
	const char *key = tailNumber(number);
	for (int i = 0; i < list->count; i++) {
		if (strcmp(list->items[i].number, key) == 0)
			return i;
	}
	return -1;
}

/* Adds the pair, or updates the name of an existing number. */
static void putNumber(NumList *list, const char *name, const char *number, int fromContacts)
{
	int i = findNumber(list, number);
	if (i >= 0) {
		free(list->items[i].name);
		list->items[i].name = dupstr(name);
		list->items[i].fromContacts = fromContacts;
		return;
	}
	if (list->count == list->cap) {
		list->cap = list->cap ? list->cap * 2 : 16;
		list->items = realloc(list->items, sizeof(NumEntry) * list->cap);
	}
	list->items[list->count].name = dupstr(name);
	list->items[list->count].number = dupstr(tailNumber(number));
	list->items[list->count].fromContacts = fromContacts;
	list->count++;
}

static void removeAt(NumList *list, int i)
{
	free(list->items[i].name);
	free(list->items[i].number);
	memmove(&list->items[i], &list->items[i + 1], sizeof(NumEntry) * (list->count - i - 1));
	list->count--;
}

static void clearList(NumList *list)
{
	while (list->count > 0)
		removeAt(list, list->count - 1);
	free(list->items);
	memset(list, 0, sizeof(NumList));
}

/* Opens a data file for reading; NULL when there is none. */
static FILE *openData(const char *file)
{
	char path[1200];
	dataFile(path, sizeof(path), file);
	return fopen(path, "r");
}

/* Reads the next line without its line end; 0 at the end of the file. */
static int nextLine(FILE *fp, char *line, int size)
{
	if (fgets(line, size, fp) == NULL)
		return 0;
	line[strcspn(line, "\r\n")] = '\0';
	return 1;
}

static void loadList(NumList *list, const char *file, int fromContacts)
{
	char line[2048];
	FILE *fp = openData(file);
	if (fp == NULL)
		return;
	while (nextLine(fp, line, sizeof(line))) {
		char *tab = strchr(line, '\t');
		if (tab == NULL || tab[1] == '\0')
			continue;
		*tab = '\0';
		putNumber(list, line, tab + 1, fromContacts);
	}
	fclose(fp);
}

/* Writes the entries of the list whose fromContacts flag is the one given. */
static void saveList(NumList *list, const char *file, int fromContacts)
{
	char path[1200];
	dataFile(path, sizeof(path), file);
	FILE *fp = fopen(path, "w");
	if (fp == NULL)
		return;
	for (int i = 0; i < list->count; i++) {
		if (list->items[i].fromContacts == fromContacts)
			fprintf(fp, "%s\t%s\n", list->items[i].name, list->items[i].number);
	}
	fclose(fp);
}

static void saveLists(int which)
{
	if (which == LIST_BLACK) {
		saveList(&gLists[LIST_BLACK], "bn.bin", 0);
	} else {
		saveList(&gLists[LIST_WHITE], "wn.bin", 0);
		saveList(&gLists[LIST_WHITE], "li.bin", 1);
	}
}

static NumList *listOf(jint which)
{
	return &gLists[which == LIST_BLACK ? LIST_BLACK : LIST_WHITE];
}

/* Reads the pair {name, number} of a Java String[]; returns 0 when the number is missing. */
static int readPair(JNIEnv *env, jobjectArray pair, char **name, char **number)
{
	if (pair == NULL || (*env)->GetArrayLength(env, pair) < 2)
		return 0;
	jstring jname = (jstring) (*env)->GetObjectArrayElement(env, pair, 0);
	jstring jnum = (jstring) (*env)->GetObjectArrayElement(env, pair, 1);
	if (jnum == NULL)
		return 0;
	const char *n = jname ? (*env)->GetStringUTFChars(env, jname, NULL) : "";
	const char *p = (*env)->GetStringUTFChars(env, jnum, NULL);
	*name = dupstr(n);
	*number = dupstr(p);
	if (jname)
		(*env)->ReleaseStringUTFChars(env, jname, n);
	(*env)->ReleaseStringUTFChars(env, jnum, p);
	return **number != '\0';
}

/* Returns [name0, number0, name1, number1, ...] of the entries that match, or null for none. */
static jobjectArray numbersToJava(JNIEnv *env, NumList *list, const char *filter)
{
	int n = 0;
	int *keep = malloc(sizeof(int) * (list->count + 1));
	for (int i = 0; i < list->count; i++) {
		keep[i] = filter == NULL || strstr(list->items[i].name, filter) != NULL
				|| strstr(list->items[i].number, filter) != NULL;
		n += keep[i];
	}
	jobjectArray arr = NULL;
	if (n > 0) {
		arr = (*env)->NewObjectArray(env, n * 2, (*env)->FindClass(env, "java/lang/String"), NULL);
		for (int i = 0, j = 0; i < list->count; i++) {
			if (!keep[i])
				continue;
			(*env)->SetObjectArrayElement(env, arr, j++, (*env)->NewStringUTF(env, list->items[i].name));
			(*env)->SetObjectArrayElement(env, arr, j++, (*env)->NewStringUTF(env, list->items[i].number));
		}
	}
	free(keep);
	return arr;
}

static int addPairs(JNIEnv *env, jobjectArray numbers, int fromContacts)
{
	int added = 0;
	jsize n = numbers ? (*env)->GetArrayLength(env, numbers) : 0;
	for (jsize i = 0; i < n; i++) {
		char *name = NULL, *number = NULL;
		if (readPair(env, (jobjectArray) (*env)->GetObjectArrayElement(env, numbers, i), &name, &number)) {
			putNumber(&gLists[LIST_WHITE], name, number, fromContacts);
			added++;
		}
		free(name);
		free(number);
	}
	saveLists(LIST_WHITE);
	return added;
}

#define JNI_NAME(name) Java_com_calbelia_CalbeLiaForJiangMin_MASMSFilter_##name

JNIEXPORT jboolean JNICALL JNI_NAME(msfeInitializeEng)(JNIEnv *env, jobject thiz, jstring dbPath)
{
	const char *p = (*env)->GetStringUTFChars(env, dbPath, NULL);
	snprintf(gDataPath, sizeof(gDataPath), "%s/data", p);
	(*env)->ReleaseStringUTFChars(env, dbPath, p);
	clearList(&gLists[LIST_BLACK]);
	clearList(&gLists[LIST_WHITE]);
	loadList(&gLists[LIST_BLACK], "bn.bin", 0);
	loadList(&gLists[LIST_WHITE], "wn.bin", 0);
	loadList(&gLists[LIST_WHITE], "li.bin", 1);
	loadSpamRules();
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL JNI_NAME(msfeFinalizeEng)(JNIEnv *env, jobject thiz)
{
	clearList(&gLists[LIST_BLACK]);
	clearList(&gLists[LIST_WHITE]);
	return JNI_TRUE;
}

JNIEXPORT jobjectArray JNICALL JNI_NAME(msfeGetNumbers)(JNIEnv *env, jobject thiz, jint which)
{
	return numbersToJava(env, listOf(which), NULL);
}

JNIEXPORT jobjectArray JNICALL JNI_NAME(msfeGetNumbersWithHidden)(JNIEnv *env, jobject thiz, jint which)
{
	return numbersToJava(env, listOf(which), NULL);
}

JNIEXPORT jobjectArray JNICALL JNI_NAME(msfeGetNumbersAll)(JNIEnv *env, jobject thiz, jint which)
{
	return numbersToJava(env, listOf(which), NULL);
}

JNIEXPORT jobjectArray JNICALL JNI_NAME(msfeGetNumbersWithFilter)(JNIEnv *env, jobject thiz, jint which, jstring filter)
{
	const char *f = (*env)->GetStringUTFChars(env, filter, NULL);
	jobjectArray arr = numbersToJava(env, listOf(which), f);
	(*env)->ReleaseStringUTFChars(env, filter, f);
	return arr;
}

JNIEXPORT jint JNICALL JNI_NAME(msfeAddWhiteNumbers)(JNIEnv *env, jobject thiz, jobjectArray numbers)
{
	return addPairs(env, numbers, 0);
}

JNIEXPORT jint JNICALL JNI_NAME(msfeAddWhiteNumbersFromContacts)(JNIEnv *env, jobject thiz, jobjectArray numbers)
{
	return addPairs(env, numbers, 1);
}

JNIEXPORT jboolean JNICALL JNI_NAME(msfeAddBalckNumber)(JNIEnv *env, jobject thiz, jobjectArray pair)
{
	char *name = NULL, *number = NULL;
	int ok = readPair(env, pair, &name, &number);
	if (ok) {
		putNumber(&gLists[LIST_BLACK], name, number, 0);
		saveLists(LIST_BLACK);
	}
	free(name);
	free(number);
	return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL JNI_NAME(msfeRemoveNumber)(JNIEnv *env, jobject thiz, jint which, jobjectArray pair)
{
	char *name = NULL, *number = NULL;
	int found = -1;
	if (readPair(env, pair, &name, &number)) {
		found = findNumber(listOf(which), number);
		if (found >= 0) {
			removeAt(listOf(which), found);
			saveLists(which == LIST_BLACK ? LIST_BLACK : LIST_WHITE);
		}
	}
	free(name);
	free(number);
	return found >= 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL JNI_NAME(msfeRemoveAllNumber)(JNIEnv *env, jobject thiz, jint which)
{
	clearList(listOf(which));
	saveLists(which == LIST_BLACK ? LIST_BLACK : LIST_WHITE);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL JNI_NAME(msfeRemoveWhiteNumbersFromContacts)(JNIEnv *env, jobject thiz)
{
	NumList *list = &gLists[LIST_WHITE];
	for (int i = list->count - 1; i >= 0; i--) {
		if (list->items[i].fromContacts)
			removeAt(list, i);
	}
	saveLists(LIST_WHITE);
	return JNI_TRUE;
}

/* ---- Spam check (msfeCheckSpamSMS) ---- */

/*
 * Rule files, UTF-8 text, one entry a line: ru.bin sender prefixes, msg.bin phrases,
 * prob.bin "phrase<TAB>weight" lines, ver.bin the data's version. They are read when the engine
 * starts with a data path.
 */
typedef struct {
	char **items;
	double *weights;
	int count;
	int cap;
} RuleList;

static RuleList gPrefixes, gPhrases, gWeighted;
static char gRulesPath[1024];
static char gDataVersion[64];

static void clearRules(RuleList *list)
{
	for (int i = 0; i < list->count; i++)
		free(list->items[i]);
	free(list->items);
	free(list->weights);
	memset(list, 0, sizeof(RuleList));
}

/* "0.4" -> 0.4, read by hand so the C locale's decimal point does not matter. */
static double parseWeight(const char *s)
{
	double digits = 0, scale = 1;
	int frac = 0;
	for (; *s; s++) {
		if (*s == '.')
			frac = 1;
		else if (*s >= '0' && *s <= '9') {
			digits = digits * 10 + (*s - '0');
			if (frac)
				scale *= 10;
		}
	}
	return digits / scale;
}

static void loadRules(RuleList *list, const char *file, int weighted)
{
	char line[2048];
	FILE *fp = openData(file);
	if (fp == NULL)
		return;
	while (nextLine(fp, line, sizeof(line))) {
		double weight = 0;
		if (weighted) {
			char *tab = strchr(line, '\t');
			if (tab == NULL)
				continue;
			*tab = '\0';
			weight = parseWeight(tab + 1);
		}
		if (line[0] == '\0')
			continue;
		if (list->count == list->cap) {
			list->cap = list->cap ? list->cap * 2 : 16;
			list->items = realloc(list->items, sizeof(char *) * list->cap);
			list->weights = realloc(list->weights, sizeof(double) * list->cap);
		}
		list->items[list->count] = dupstr(line);
		list->weights[list->count++] = weight;
	}
	fclose(fp);
}

static void loadSpamRules(void)
{
	if (strcmp(gRulesPath, gDataPath) == 0)
		return;
	strcpy(gRulesPath, gDataPath);
	clearRules(&gPrefixes);
	clearRules(&gPhrases);
	clearRules(&gWeighted);
	loadRules(&gPrefixes, "ru.bin", 0);
	loadRules(&gPhrases, "msg.bin", 0);
	loadRules(&gWeighted, "prob.bin", 1);
	gDataVersion[0] = '\0';
	FILE *fp = openData("ver.bin");
	if (fp != NULL) {
		nextLine(fp, gDataVersion, sizeof(gDataVersion));
		fclose(fp);
	}
}

/* 0 = spam, 1 = not spam. */
static int checkSpam(const char *content, const char *phone)
{
	const char *number = tailNumber(phone);
	if (*number != '\0') {
		if (findNumber(&gLists[LIST_WHITE], number) >= 0)
			return 1;
		if (findNumber(&gLists[LIST_BLACK], number) >= 0)
			return 0;
		for (int i = 0; i < gPrefixes.count; i++) {
			if (strncmp(number, gPrefixes.items[i], strlen(gPrefixes.items[i])) == 0)
				return 0;
		}
	}
	for (int i = 0; i < gPhrases.count; i++) {
		if (strstr(content, gPhrases.items[i]) != NULL)
			return 0;
	}
	double sum = 0;
	for (int i = 0; i < gWeighted.count; i++) {
		if (strstr(content, gWeighted.items[i]) != NULL)
			sum += gWeighted.weights[i];
	}
	return sum >= 1 - 1e-9 ? 0 : 1;
}

JNIEXPORT jint JNICALL JNI_NAME(msfeCheckSpamSMS)(JNIEnv *env, jobject thiz, jstring content, jstring phone)
{
	loadSpamRules();
	const char *c = content ? (*env)->GetStringUTFChars(env, content, NULL) : "";
	const char *p = phone ? (*env)->GetStringUTFChars(env, phone, NULL) : "";
	int ret = checkSpam(c, p);
	if (content)
		(*env)->ReleaseStringUTFChars(env, content, c);
	if (phone)
		(*env)->ReleaseStringUTFChars(env, phone, p);
	return ret;
}

/* ---- Package scan (maParseDexFile) ---- */
/*
 * maParseDexFile(dexPath, outPath, defPath): defPath holds "ID<TAB>pattern" lines, the pattern a
 * byte string to find in the dex. The id of each pattern found is written to outPath, one a line
 * (outPath is always created). Returns how many were found (0 = clean), or 100000, the Java side's
 * "could not scan", when the dex or the definitions can't be read.
 */
static char *readWhole(const char *path, long *size)
{
	FILE *f = fopen(path, "rb");
	char *buf = NULL;
	if (f == NULL)
		return NULL;
	if (fseek(f, 0, SEEK_END) == 0 && (*size = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0) {
		buf = malloc(*size + 1);
		if (fread(buf, 1, *size, f) != (size_t)*size) {
			free(buf);
			buf = NULL;
		} else
			buf[*size] = 0;
	}
	fclose(f);
	return buf;
}

static int containsBytes(const char *hay, long hayLen, const char *needle, long len)
{
	for (long i = 0; i + len <= hayLen; i++) {
		if (hay[i] == needle[0] && memcmp(hay + i, needle, len) == 0)
			return 1;
	}
	return 0;
}

static int parseDex(const char *dexPath, const char *outPath, const char *defPath)
{
	long dexLen = 0, defLen = 0;
	int found = 0;
	FILE *out = fopen(outPath, "w");
	char *dex = readWhole(dexPath, &dexLen);
	char *defs = readWhole(defPath, &defLen);
	int scanned = dex != NULL && defs != NULL;
	for (char *line = defs; scanned && line != NULL && *line; ) {
		char *next = strchr(line, '\n');
		if (next != NULL)
			*next++ = 0;
		size_t n = strlen(line);
		if (n > 0 && line[n - 1] == '\r')
			line[--n] = 0;
		char *tab = strchr(line, '\t');
		if (tab != NULL && tab[1] && containsBytes(dex, dexLen, tab + 1, (long)strlen(tab + 1))) {
			*tab = 0;
			if (out != NULL)
				fprintf(out, "%s\n", line);
			found++;
		}
		line = next;
	}
	if (out != NULL)
		fclose(out);
	free(dex);
	free(defs);
	return scanned ? found : 100000;
}

JNIEXPORT jint JNICALL JNI_NAME(maParseDexFile)(JNIEnv *env, jobject thiz, jstring dexPath, jstring outPath, jstring defPath)
{
	const char *d = (*env)->GetStringUTFChars(env, dexPath, NULL);
	const char *o = (*env)->GetStringUTFChars(env, outPath, NULL);
	const char *p = (*env)->GetStringUTFChars(env, defPath, NULL);
	int found = parseDex(d, o, p);
	(*env)->ReleaseStringUTFChars(env, dexPath, d);
	(*env)->ReleaseStringUTFChars(env, outPath, o);
	(*env)->ReleaseStringUTFChars(env, defPath, p);
	return found;
}
