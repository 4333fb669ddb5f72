/*
 * Stand-in for the MSA device-id SDK's native library (libmsaoaidsec.so).
 * OAIdUtil only loads it with System.loadLibrary("msaoaidsec"); nothing is called in it.
 */
int msaoaidsec_loaded(void) {
    return 1;
}
