package elrezo.zab;

/**
 * A business module reached from a screen's "class name(param)" statement
 * (zabStaticScreen.specialClass loads it by name and calls these in order).
 */
public interface zabInterface {
	public void setData(zabInfo zabinfo);
	public void setForm(zabForm form);
	public void setField(zabFields field);
	public String getResult(String param);
}
