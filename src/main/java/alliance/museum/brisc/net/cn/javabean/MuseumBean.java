/*
 * A plain bean with a museum id and its latitude and longitude, all kept as strings.
 */
package alliance.museum.brisc.net.cn.javabean;

/**
 * A museum's id and coordinates, as the museum table holds them (text).
 */
public class MuseumBean {
	private String museumid;
	/**
	 * The coordinates stay as text; callers must parse them before doing any arithmetic.
	 */
	private String lat;
	private String lon;

	public String getMuseumid() {
		return museumid;
	}

	public void setMuseumid(String museumid) {
		this.museumid = museumid;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}
}
