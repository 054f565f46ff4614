package alliance.museum.brisc.net.cn.common;

/**
 * Finds the address of a position. MLocation is one such result.
 */
public interface IAddressTask {
	MLocation getLocation(double latitude, double longitude);

	public static class MLocation {
		public double latitude;
		public double longitude;
		public String address;
	}
}
