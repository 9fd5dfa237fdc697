/*
 * Plain holder of one project row, with its id, name, nbpic count and lastPic string, which SnapDB
 * fills from tb_proj.
 */
package com.brarenia.dailyme.db;

public class ProObj {
	private int id;
	private String name;
	private int nbpic = 0;
	private String lastPic;
	/**
	 * time1 has no column in tb_proj, and the four-argument constructor leaves it at 0.
	 */
	private int time1;
	
	public ProObj() {
		
	}
	
	public ProObj(int id, String name, int nbpic, String lastpic) {
		this.id = id;
		this.name = name;
		this.nbpic = nbpic;
		this.lastPic = lastpic;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public int getNbpic() {
		return nbpic;
	}
	public void setNbpic(int nbpic) {
		this.nbpic = nbpic;
	}
	public String getLastPic() {
		return lastPic;
	}
	public void setLastPic(String lastPic) {
		this.lastPic = lastPic;
	}
	public int getTime1() {
		return time1;
	}
	public void setTime1(int time1) {
		this.time1 = time1;
	}
	
	 
}
