/*
 * Declares listing a user's family members by uid and adding one member.
 */
package net.calririo.db;

import java.util.ArrayList;

import net.calririo.entities.FamilyMemberEntity;

/** 家庭成员的读写。 */
public interface IFamilyMemberDao {
	ArrayList<FamilyMemberEntity> getFamilyMemberList(String uid);

	boolean addOneFamilyMember(FamilyMemberEntity entity);
}
