/*
 * Native stand-in: a plain C JNI library that stands in for the database's native libraries
 * (dmrman, dmpara, dmutl ...), which can't be had here. The build puts it under every library
 * name the JNI wrappers load. Each native method that a job calls computes its answer from its
 * input; natives no job calls have no body here.
 */
#include <jni.h>
