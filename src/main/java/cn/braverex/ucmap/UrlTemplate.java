/*
 * Builds tile URLs from a template split on double quotes. Even pieces are copied as literal text.
 * Odd pieces z, r and c become zoomOffset plus level, the row and the column; any other odd piece
 * is dropped.
 */
package cn.braverex.ucmap;

final class UrlTemplate {
  private String[] urlParts;
  private int zoomOffset;

  UrlTemplate(TileLayer gridLayer, String template, int zoomOffset) {
    this.zoomOffset = zoomOffset;
    urlParts = template.split("\"");
  }

  String build(int level, int row, int col) {
    int count = urlParts.length;
    StringBuilder urlBuilder = new StringBuilder();
    for (int i = 0; i < count; i++) {
      if (i % 2 == 0)
        urlBuilder.append(urlParts[i]);
      else if (urlParts[i].equals("z"))
        urlBuilder.append(zoomOffset + level);
      else if (urlParts[i].equals("r"))
        urlBuilder.append(row);
      else if (urlParts[i].equals("c"))
        urlBuilder.append(col);
    }
    return urlBuilder.toString();
  }
}
