/*
 * Simple XML mapping. strict=false skips unknown elements, and a missing code element leaves code
 * null.
 */
package cn.nornemex.msa.util;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 服务器上 version.xml 描述的版本信息。
 */
@Root(name = "version", strict = false)
public class Version {
	@Element(required = false)
	private String code;

	public String getCode() {
		return code;
	}
}
