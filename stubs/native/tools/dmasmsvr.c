/* Stands in for the ASM server: serves disk groups and their files from a local folder. */
/*
 * usage: dmasmsvr PORT FOLDER   (listens on 127.0.0.1; PORT 0 picks a free port, printed on start)
 * Each sub-folder of FOLDER is a disk group (ids 1, 2 ... in name order) and one disk; the files
 * in it are the group's ASM files, named "+GROUP/path". Clients are served one at a time with a
 * line protocol, one reply line per request line:
 *   LOGIN user password -> OK | ERR code text      GROUPS -> OK id id ...
 *   GROUP id -> OK id disks total free name         ATTR path -> OK d|f size +path
 *   FIRST path | NEXT handle path -> OK handle d|f size name | END          QUIT
 */
#include <dirent.h>
#include <netinet/in.h>
#include <signal.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <sys/statvfs.h>
#include <unistd.h>

#define MAX_DIRS 16

static const char *root;
static DIR *dirs[MAX_DIRS];	/* open listings of the current client; handle = index + 1 */

static int by_name(const struct dirent **a, const struct dirent **b)
{
	return strcmp((*a)->d_name, (*b)->d_name);
}

static int is_group(const struct dirent *d)
{
	char p[4096];
	struct stat st;
	snprintf(p, sizeof p, "%s/%s", root, d->d_name);
	return d->d_name[0] != '.' && stat(p, &st) == 0 && S_ISDIR(st.st_mode);
}

/* the local path of an ASM path "+GROUP/x" (or "GROUP/x"); NULL if it leaves the folder */
static char *local(const char *path, char *buf, size_t n)
{
	if (*path == '+')
		path++;
	if (strstr(path, "..") != NULL)
		return NULL;
	snprintf(buf, n, "%s/%s", root, path);
	return buf;
}

static void reply_entry(FILE *out, int h, const char *dir, const char *name)
{
	char p[4096];
	struct stat st;
	snprintf(p, sizeof p, "%s/%s", dir, name);
	if (stat(p, &st) != 0)
		st.st_mode = 0, st.st_size = 0;
	fprintf(out, "OK %d %c %lld %s\n", h, S_ISDIR(st.st_mode) ? 'd' : 'f',
		S_ISDIR(st.st_mode) ? 0LL : (long long)st.st_size, name);
}

/* replies with the next entry of listing h, or END (and closes it) */
static void next_entry(FILE *out, int h, const char *dir)
{
	struct dirent *d;
	while ((d = readdir(dirs[h - 1])) != NULL && d->d_name[0] == '.')
		;
	if (d == NULL) {
		closedir(dirs[h - 1]);
		dirs[h - 1] = NULL;
		fprintf(out, "END\n");
	} else
		reply_entry(out, h, dir, d->d_name);
}

static void serve(FILE *in, FILE *out)
{
	char line[4096], a[1024], b[1024], p[4096];
	int logged = 0, h;
	struct dirent **g;
	int ng = scandir(root, &g, is_group, by_name);
	while (fgets(line, sizeof line, in) != NULL) {
		line[strcspn(line, "\r\n")] = 0;
		char *arg = strchr(line, ' ') ? strchr(line, ' ') + 1 : "";
		if (strncmp(line, "QUIT", 4) == 0)
			break;
		if (strncmp(line, "LOGIN ", 6) == 0) {
			logged = sscanf(arg, "%1023s %1023s", a, b) == 2;
			fprintf(out, logged ? "OK\n" : "ERR -2 user and password needed\n");
		} else if (!logged)
			fprintf(out, "ERR -3 not logged in\n");
		else if (strcmp(line, "GROUPS") == 0) {
			fprintf(out, "OK");
			for (int i = 0; i < ng; i++)
				fprintf(out, " %d", i + 1);
			fprintf(out, "\n");
		} else if (strncmp(line, "GROUP ", 6) == 0) {
			int id = atoi(arg);
			struct statvfs vs;
			if (id < 1 || id > ng || !local(g[id - 1]->d_name, p, sizeof p) || statvfs(p, &vs) != 0)
				fprintf(out, "ERR -4 no group %s\n", arg);
			else
				fprintf(out, "OK %d 1 %llu %llu %s\n", id, (unsigned long long)vs.f_blocks * vs.f_frsize,
					(unsigned long long)vs.f_bavail * vs.f_frsize, g[id - 1]->d_name);
		} else if (strncmp(line, "ATTR ", 5) == 0) {
			struct stat st;
			if (!local(arg, p, sizeof p) || stat(p, &st) != 0)
				fprintf(out, "ERR -5 no file %s\n", arg);
			else
				fprintf(out, "OK %c %lld +%s\n", S_ISDIR(st.st_mode) ? 'd' : 'f',
					S_ISDIR(st.st_mode) ? 0LL : (long long)st.st_size, arg + (*arg == '+'));
		} else if (strncmp(line, "FIRST ", 6) == 0) {
			for (h = 1; h <= MAX_DIRS && dirs[h - 1] != NULL; h++)
				;
			if (h > MAX_DIRS || !local(arg, p, sizeof p) || (dirs[h - 1] = opendir(p)) == NULL)
				fprintf(out, "ERR -5 no folder %s\n", arg);
			else
				next_entry(out, h, p);
		} else if (strncmp(line, "NEXT ", 5) == 0) {
			h = atoi(arg);
			char *path = strchr(arg, ' ');
			if (h < 1 || h > MAX_DIRS || dirs[h - 1] == NULL || path == NULL || !local(path + 1, p, sizeof p))
				fprintf(out, "ERR -6 no listing %s\n", arg);
			else
				next_entry(out, h, p);
		} else
			fprintf(out, "ERR -1 unknown request\n");
		fflush(out);
	}
	for (h = 0; h < MAX_DIRS; h++)
		if (dirs[h] != NULL)
			closedir(dirs[h]), dirs[h] = NULL;
	for (int i = 0; i < ng; i++)
		free(g[i]);
	if (ng >= 0)
		free(g);
}

int main(int argc, char **argv)
{
	struct sockaddr_in sa = {0};
	socklen_t len = sizeof sa;
	int one = 1, s = socket(AF_INET, SOCK_STREAM, 0);
	if (argc != 3) {
		fprintf(stderr, "usage: dmasmsvr PORT FOLDER\n");
		return 2;
	}
	root = argv[2];
	signal(SIGPIPE, SIG_IGN);
	sa.sin_family = AF_INET;
	sa.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
	sa.sin_port = htons(atoi(argv[1]));
	setsockopt(s, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one);
	if (bind(s, (struct sockaddr *)&sa, sizeof sa) != 0 || listen(s, 4) != 0) {
		perror("dmasmsvr");
		return 1;
	}
	getsockname(s, (struct sockaddr *)&sa, &len);
	printf("dmasmsvr serving %s on 127.0.0.1 port %d\n", root, ntohs(sa.sin_port));
	fflush(stdout);
	for (;;) {
		int c = accept(s, NULL, NULL);
		if (c < 0)
			continue;
		FILE *in = fdopen(c, "r"), *out = fdopen(dup(c), "w");
		serve(in, out);
		fclose(in);
		fclose(out);
	}
}
