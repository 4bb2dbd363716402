/*
 * Stand-in for the UKey vendor's SKF middleware (libSKFAPI.so), for machines without a key.
 * It is not the vendor's library: it holds only the calls that the Java side makes, and the
 * keys are folders. The folder named by the environment variable SKF_KEYS_DIR holds one folder
 * per plugged-in key, named as the device:
 *
 *   <key>/serial                         serial number
 *   <key>/<application>/pin              user PIN, maximum tries, remaining tries (one a line);
 *                                        a user PIN still equal to DEFAULT_USER_PIN is the default one
 *   <key>/<application>/<container>/sign.cer, enc.cer   signing and encryption certificate (DER)
 *
 * Build: gcc -shared -fPIC -Wl,-soname,libSKFAPI.so -o libSKFAPI.so skfapi.c
 */
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define SAR_OK 0x00000000
#define SAR_FAIL 0x0A000001
#define SAR_INVALIDHANDLEERR 0x0A000005
#define SAR_INVALIDPARAMERR 0x0A000006
#define SAR_READFILEERR 0x0A000007
#define SAR_WRITEFILEERR 0x0A000008
#define SAR_GENRANDERR 0x0A000012
#define SAR_CERTNOTFOUNTERR 0x0A00001C
#define SAR_BUFFER_TOO_SMALL 0x0A000020
#define SAR_DEVICE_REMOVED 0x0A000023
#define SAR_PIN_INCORRECT 0x0A000024
#define SAR_PIN_LOCKED 0x0A000025
#define SAR_USER_TYPE_INVALID 0x0A00002A
#define SAR_APPLICATION_NOT_EXISTS 0x0A00002E
#define SAR_CONTAINER_NOT_EXIST 0x0A000034

#define USER_TYPE 1
#define DEFAULT_USER_PIN "12345678"
#define MAX_NAMES 64
#define NAME_LEN 256

typedef unsigned int ULONG;

/* A device, application or container handle: the folder it stands for. */
typedef struct {
	char path[4096];
} HANDLE_T;

typedef struct {
	unsigned char major;
	unsigned char minor;
} VERSION;

/* Laid out as SKFAPILibrary.Struct_DEVINFO, whose NativeLong fields are C longs. */
typedef struct {
	VERSION Version;
	char Manufacturer[64];
	char Issuer[64];
	char Label[32];
	char SerialNumber[32];
	VERSION HWVersion;
	VERSION FirmwareVersion;
	long AlgSymCap;
	long AlgAsymCap;
	long AlgHashCap;
	long DevAuthAlgId;
	long TotalSpace;
	long FreeSpace;
	long MaxECCBufferSize;
	long MaxBufferSize;
	unsigned char Reserved[64];
} DEVINFO;

static int compare_names(const void *a, const void *b)
{
	return strcmp((const char *)a, (const char *)b);
}

/* The sorted names of the sub-folders of dir; returns their count. */
static int list_folders(const char *dir, char names[][NAME_LEN])
{
	int count = 0;
	DIR *d = dir ? opendir(dir) : NULL;
	struct dirent *e;
	struct stat st;
	char path[4096 + NAME_LEN];

	if (!d)
		return 0;
	while ((e = readdir(d)) != NULL && count < MAX_NAMES) {
		if (e->d_name[0] == '.' || strlen(e->d_name) >= NAME_LEN)
			continue;
		snprintf(path, sizeof(path), "%s/%s", dir, e->d_name);
		if (stat(path, &st) == 0 && S_ISDIR(st.st_mode))
			strcpy(names[count++], e->d_name);
	}
	closedir(d);
	qsort(names, count, NAME_LEN, compare_names);
	return count;
}

/* Writes the names as a NUL-separated list ending in a double NUL. */
static int write_name_list(char names[][NAME_LEN], int count, char *szNameList, ULONG *pulSize)
{
	ULONG need = count == 0 ? 2 : 1, at = 0;
	int i;

	for (i = 0; i < count; i++)
		need += strlen(names[i]) + 1;
	if (szNameList == NULL || *pulSize < need)
		return SAR_BUFFER_TOO_SMALL;
	memset(szNameList, 0, need);
	for (i = 0; i < count; i++) {
		strcpy(szNameList + at, names[i]);
		at += strlen(names[i]) + 1;
	}
	*pulSize = need;
	return SAR_OK;
}

/* Lists the sub-folders of a device's or an application's folder. */
static int list_handle(void *handle, char *szNameList, ULONG *pulSize)
{
	char names[MAX_NAMES][NAME_LEN];

	if (handle == NULL || pulSize == NULL)
		return SAR_INVALIDPARAMERR;
	return write_name_list(names, list_folders(((HANDLE_T *)handle)->path, names), szNameList, pulSize);
}

/* Opens the sub-folder name of parent's folder as a new handle. */
static int open_folder(void *parent, const char *name, void **handle, int missing)
{
	HANDLE_T *h;
	struct stat st;
	char path[sizeof(h->path)];

	if (parent == NULL || name == NULL || handle == NULL)
		return SAR_INVALIDPARAMERR;
	if (snprintf(path, sizeof(path), "%s/%s", ((HANDLE_T *)parent)->path, name) >= (int)sizeof(path))
		return SAR_INVALIDPARAMERR;
	if (*name == 0 || stat(path, &st) != 0 || !S_ISDIR(st.st_mode))
		return missing;
	h = malloc(sizeof(HANDLE_T));
	strcpy(h->path, path);
	*handle = h;
	return SAR_OK;
}

static int close_handle(void *handle)
{
	if (handle == NULL)
		return SAR_INVALIDHANDLEERR;
	free(handle);
	return SAR_OK;
}

int SKF_EnumDev(int bPresent, char *szNameList, ULONG *pulSize)
{
	char names[MAX_NAMES][NAME_LEN];
	int count = list_folders(getenv("SKF_KEYS_DIR"), names);

	/* With no key plugged in nothing is written, and *pulSize stays as the caller set it. */
	if (count == 0)
		return SAR_OK;
	return write_name_list(names, count, szNameList, pulSize);
}

int SKF_ConnectDev(const char *szName, void **phDev)
{
	HANDLE_T keys;
	const char *dir = getenv("SKF_KEYS_DIR");

	snprintf(keys.path, sizeof(keys.path), "%s", dir ? dir : "");
	return open_folder(&keys, szName, phDev, SAR_DEVICE_REMOVED);
}

int SKF_DisConnectDev(void *hDev)
{
	return close_handle(hDev);
}

int SKF_GetDevInfo(void *hDev, DEVINFO *pDevInfo)
{
	char path[4096 + 8];
	FILE *f;

	if (hDev == NULL || pDevInfo == NULL)
		return SAR_INVALIDPARAMERR;
	memset(pDevInfo, 0, sizeof(DEVINFO));
	snprintf(path, sizeof(path), "%s/serial", ((HANDLE_T *)hDev)->path);
	f = fopen(path, "r");
	if (!f)
		return SAR_READFILEERR;
	if (fscanf(f, "%31s", pDevInfo->SerialNumber) != 1)
		pDevInfo->SerialNumber[0] = 0;
	fclose(f);
	return SAR_OK;
}

/* The keys present when the library was loaded, where each waiting thread's view starts. */
static char loaded[MAX_NAMES][NAME_LEN];
static int loaded_count;

__attribute__((constructor)) static void note_loaded_keys(void)
{
	loaded_count = list_folders(getenv("SKF_KEYS_DIR"), loaded);
}

/* The keys this thread saw at its last wait; each waiting thread keeps its own view. */
static __thread char seen[MAX_NAMES][NAME_LEN];
static __thread int seen_count = -1;

static int contains(char names[][NAME_LEN], int count, const char *name)
{
	int i;

	for (i = 0; i < count; i++)
		if (strcmp(names[i], name) == 0)
			return 1;
	return 0;
}

int SKF_WaitForDevEvent(char *szDevName, ULONG *pulDevNameLen, ULONG *pulEvent)
{
	char now[MAX_NAMES][NAME_LEN];
	const char *name;
	int count, i;

	if (szDevName == NULL || pulDevNameLen == NULL || pulEvent == NULL)
		return SAR_INVALIDPARAMERR;
	if (seen_count < 0) {
		memcpy(seen, loaded, sizeof(seen));
		seen_count = loaded_count;
	}
	for (;;) {
		name = NULL;
		count = list_folders(getenv("SKF_KEYS_DIR"), now);
		for (i = 0; i < count && name == NULL; i++)
			if (!contains(seen, seen_count, now[i]))
				name = now[i];
		for (i = 0; i < seen_count && name == NULL; i++)
			if (!contains(now, count, seen[i]))
				name = seen[i];
		if (name != NULL)
			break;
		usleep(200000);
	}
	/* One change a call: the next call reports the next one. */
	if (*pulDevNameLen < strlen(name) + 1)
		return SAR_BUFFER_TOO_SMALL;
	strcpy(szDevName, name);
	*pulDevNameLen = strlen(name);
	*pulEvent = contains(now, count, name) ? 1 : 2;
	if (*pulEvent == 1)
		strcpy(seen[seen_count++], name);
	else {
		/* The removal loop stopped one past the name it found. */
		memmove(seen[i - 1], seen[i], (seen_count - i) * NAME_LEN);
		seen_count--;
	}
	return SAR_OK;
}

int SKF_EnumApplication(void *hDev, char *szAppNameList, ULONG *pulSize)
{
	return list_handle(hDev, szAppNameList, pulSize);
}

int SKF_OpenApplication(void *hDev, const char *szAppName, void **phApplication)
{
	return open_folder(hDev, szAppName, phApplication, SAR_APPLICATION_NOT_EXISTS);
}

int SKF_EnumContainer(void *hApplication, char *szContainerNameList, ULONG *pulSize)
{
	return list_handle(hApplication, szContainerNameList, pulSize);
}

int SKF_CloseApplication(void *hApplication)
{
	return close_handle(hApplication);
}

int SKF_OpenContainer(void *hApplication, const char *szContainerName, void **phContainer)
{
	return open_folder(hApplication, szContainerName, phContainer, SAR_CONTAINER_NOT_EXIST);
}

int SKF_CloseContainer(void *hContainer)
{
	return close_handle(hContainer);
}

int SKF_ExportCertificate(void *hContainer, int bSignFlag, unsigned char *pbCert, ULONG *pulCertLen)
{
	char path[4096 + 16];
	FILE *f;
	long size;

	if (hContainer == NULL || pbCert == NULL || pulCertLen == NULL)
		return SAR_INVALIDPARAMERR;
	snprintf(path, sizeof(path), "%s/%s", ((HANDLE_T *)hContainer)->path, bSignFlag ? "sign.cer" : "enc.cer");
	f = fopen(path, "rb");
	if (!f)
		return SAR_CERTNOTFOUNTERR;
	fseek(f, 0, SEEK_END);
	size = ftell(f);
	rewind(f);
	if (*pulCertLen < (ULONG)size) {
		fclose(f);
		return SAR_BUFFER_TOO_SMALL;
	}
	*pulCertLen = fread(pbCert, 1, size, f);
	fclose(f);
	return *pulCertLen == (ULONG)size ? SAR_OK : SAR_READFILEERR;
}

/* The user PIN of an application and its tries, as its pin file holds them. */
typedef struct {
	char pin[NAME_LEN];
	int max;
	int remain;
} PIN_T;

static int read_pin(void *hApplication, PIN_T *p)
{
	char path[4096 + 8];
	FILE *f;
	int n = 0;

	snprintf(path, sizeof(path), "%s/pin", ((HANDLE_T *)hApplication)->path);
	f = fopen(path, "r");
	if (!f)
		return SAR_READFILEERR;
	if (fgets(p->pin, sizeof(p->pin), f) != NULL) {
		p->pin[strcspn(p->pin, "\n")] = 0;
		n = fscanf(f, "%d %d", &p->max, &p->remain);
	}
	fclose(f);
	return n == 2 ? SAR_OK : SAR_READFILEERR;
}

static int write_pin(void *hApplication, const PIN_T *p)
{
	char path[4096 + 8];
	FILE *f;

	snprintf(path, sizeof(path), "%s/pin", ((HANDLE_T *)hApplication)->path);
	f = fopen(path, "w");
	if (!f)
		return SAR_WRITEFILEERR;
	fprintf(f, "%s\n%d\n%d\n", p->pin, p->max, p->remain);
	return fclose(f) == 0 ? SAR_OK : SAR_WRITEFILEERR;
}

/* Checks a user PIN: a wrong one costs a try, a right one restores them all. */
static int check_pin(void *hApplication, ULONG ulPINType, const char *szPin, ULONG *pulRetryCount, PIN_T *p)
{
	int rv;

	if (hApplication == NULL || szPin == NULL || pulRetryCount == NULL)
		return SAR_INVALIDPARAMERR;
	if (ulPINType != USER_TYPE)
		return SAR_USER_TYPE_INVALID;
	rv = read_pin(hApplication, p);
	if (rv != SAR_OK)
		return rv;
	if (p->remain <= 0) {
		*pulRetryCount = 0;
		return SAR_PIN_LOCKED;
	}
	if (strcmp(p->pin, szPin) != 0) {
		p->remain--;
		*pulRetryCount = p->remain;
		rv = write_pin(hApplication, p);
		return rv == SAR_OK ? SAR_PIN_INCORRECT : rv;
	}
	p->remain = p->max;
	*pulRetryCount = p->remain;
	return SAR_OK;
}

int SKF_GetPINInfo(void *hApplication, long ulPINType, long *pulMaxRetryCount, long *pulRemainRetryCount,
		int *pbDefaultPin)
{
	PIN_T p;
	int rv;

	if (hApplication == NULL || pulMaxRetryCount == NULL || pulRemainRetryCount == NULL || pbDefaultPin == NULL)
		return SAR_INVALIDPARAMERR;
	if (ulPINType != USER_TYPE)
		return SAR_USER_TYPE_INVALID;
	rv = read_pin(hApplication, &p);
	if (rv != SAR_OK)
		return rv;
	*pulMaxRetryCount = p.max;
	*pulRemainRetryCount = p.remain;
	*pbDefaultPin = strcmp(p.pin, DEFAULT_USER_PIN) == 0;
	return SAR_OK;
}

int SKF_VerifyPIN(void *hApplication, ULONG ulPINType, const char *szPIN, ULONG *pulRetryCount)
{
	PIN_T p;
	int rv = check_pin(hApplication, ulPINType, szPIN, pulRetryCount, &p);

	return rv == SAR_OK ? write_pin(hApplication, &p) : rv;
}

int SKF_ChangePIN(void *hApplication, ULONG ulPINType, const char *szOldPin, const char *szNewPin,
		ULONG *pulRetryCount)
{
	PIN_T p;
	int rv;

	if (szNewPin == NULL || strlen(szNewPin) >= NAME_LEN)
		return SAR_INVALIDPARAMERR;
	rv = check_pin(hApplication, ulPINType, szOldPin, pulRetryCount, &p);
	if (rv != SAR_OK)
		return rv;
	strcpy(p.pin, szNewPin);
	return write_pin(hApplication, &p);
}

int SKF_GenRandom(void *hDev, unsigned char *pbRandom, ULONG ulRandomLen)
{
	FILE *f;
	size_t n;

	if (hDev == NULL || pbRandom == NULL)
		return SAR_INVALIDPARAMERR;
	f = fopen("/dev/urandom", "rb");
	if (!f)
		return SAR_GENRANDERR;
	n = fread(pbRandom, 1, ulRandomLen, f);
	fclose(f);
	return n == ulRandomLen ? SAR_OK : SAR_GENRANDERR;
}
