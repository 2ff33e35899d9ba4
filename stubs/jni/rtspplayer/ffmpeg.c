/*
 * Stand-in for the RTSP player's native library libffmpeg, which RtspPlayerV7..V14 load before
 * libvideomanagerN. Nothing in the app calls into it, so it is empty: no stream is decoded here.
 */
