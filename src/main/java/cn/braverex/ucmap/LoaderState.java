/*
 * The two states a TileDownloader2 reports: RUNNING while handling a request, PAUSED otherwise.
 */
package cn.braverex.ucmap;

enum LoaderState {
  RUNNING,
  PAUSED
}
