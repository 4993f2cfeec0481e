/*
 * A course inside a curriculum: a CatalogueCourse plus dependency, mandatory and sequence data.
 */
package uk.co.zenretia.reachlib;

import java.util.Collection;

public class CurriculumCourse extends CatalogueCourse {

	public Collection<String> Dependencies;
	public Boolean HaveDependenciesBeenMet;
	public Boolean IsMandatory;
	public Integer SequenceNumber;
}
