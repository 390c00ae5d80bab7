/*
 * Snapshot of the state a pet view was drawn for: seven flags plus hash codes of the pet's name
 * and type. compare uses it to tell whether anything recorded changed between two snapshots.
 */
package com.garmerio.hatchilib;

public class ViewDescription{
	boolean is_sick=false;
	boolean is_dead=false;
	boolean is_smelly=false;
	boolean is_poopy=false;
	boolean is_egg=false;
	boolean is_dark=false;
	int name;
	int petType;
	boolean is_purchased=false;
	
	void ViewDescription(){
	}
	void ViewDescription(boolean sick,boolean dead,boolean smelly,boolean poopy,boolean egg,boolean dark,String petName,String type,boolean purchased){
		set(sick,dead,smelly,poopy,egg,dark,petName,type,purchased);
	}
	/**
	 * petName and type must be non-null, or hashCode throws NullPointerException.
	 */
	void set(boolean sick,boolean dead,boolean smelly,boolean poopy,boolean egg,boolean dark,String petName,String type,boolean purchased){
		is_sick=sick;
		is_dead=dead;
		is_smelly=smelly;
		is_poopy=poopy;
		is_egg=egg;
		is_dark=dark;
		// Only String.hashCode values are kept, so two different names with equal hash codes count
		// as equal in compare.
		name=petName.hashCode();
		petType=type.hashCode();
		is_purchased=purchased;
	}
	/**
	 * Returns true only when all seven flags and both hash codes match. The nested ifs fall
	 * through to false at the first mismatch.
	 */
	boolean compare(ViewDescription pvd){
		if(pvd.is_sick==is_sick){
				if(pvd.is_dead==is_dead){
					if(pvd.is_smelly==is_smelly){
						if(pvd.is_poopy==is_poopy){
							if(pvd.is_egg==is_egg){
								if(pvd.is_dark==is_dark){
									if(pvd.is_purchased==is_purchased){
										if(pvd.name==name){
											if(pvd.petType==petType){
												return true;
											}
										}
									}
								}
							}
						}
					}
			}
		}
		return false;
	}

}
