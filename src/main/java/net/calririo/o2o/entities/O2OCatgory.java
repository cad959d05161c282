/*
 * Data holder for one service category, filled through its setters.
 */
package net.calririo.o2o.entities;

/**
 * 服务类目 (Api_702): id, pid (上级类目), name.
 */
public class O2OCatgory {

	private int classId;
	/**
	 * Id of the category above this one.
	 */
	private int parentId;
	private String className;

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
}
