// Stand-in for Minecraft's Options: the camera type and the jump and sneak keys.
package net.minecraft.client;

public class Options {
	public final KeyMapping f_92089_ = new KeyMapping();
	public final KeyMapping f_92090_ = new KeyMapping();
	private CameraType cameraType = CameraType.FIRST_PERSON;

	public CameraType m_92176_() {
		return cameraType;
	}

	public void m_92157_(CameraType type) {
		cameraType = type;
	}
}
