/*
 * Builds a small, fixed timetabling instance inside the given database for the feasibility tests.
 * The constructor creates a project and copies its days into d1 to d7. It then adds timeslots,
 * resources, rooms, teachers, curriculum sets with one mandatory block each, and three modules,
 * each with a lecture, an exercise and a tutorial. Finally it fills the timetable with 18
 * appointments, each in its own room and its own slot on d1 to d3, leaving the slots of d4 and d5
 * free. All handles are public fields, so tests can read and change the instance directly.
 */
package de.welvelia.themis.algorithm.feasibility.fcftest;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IDay;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.IResource;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITimetable;
import de.welvelia.themis.database.interfaces.ITutorial;

public class FeasibilityTestInstanceMinimal {
	/* Datenbank + Project */
	public IDatabase db;
	public IProject project;

	/* Tage */
	public IDay d1;
	public IDay d2;
	public IDay d3;
	public IDay d4;
	public IDay d5;
	public IDay d6;
	public IDay d7;

	/* Zeitscheiben */
	public ITimeslot ts1;
	public ITimeslot ts2;
	public ITimeslot ts3;
	public ITimeslot ts4;
	public ITimeslot ts5;
	public ITimeslot ts6;
	public ITimeslot ts7;
	public ITimeslot ts8;
	public ITimeslot ts9;
	public ITimeslot ts10;
	public ITimeslot ts11;
	public ITimeslot ts12;
	public ITimeslot ts13;
	public ITimeslot ts14;
	public ITimeslot ts15;
	public ITimeslot ts16;
	public ITimeslot ts17;
	public ITimeslot ts18;
	public ITimeslot ts19;
	public ITimeslot ts20;
	public ITimeslot ts21;
	public ITimeslot ts22;
	public ITimeslot ts23;
	public ITimeslot ts24;
	public ITimeslot ts25;
	public ITimeslot ts26;
	public ITimeslot ts27;
	public ITimeslot ts28;
	public ITimeslot ts29;
	public ITimeslot ts30;

	/* Ressourcen */
	public IResource rs1;
	public IResource rs2;
	public IResource rs3;

	/* Raume */
	public IRoom ro1;
	public IRoom ro2;
	public IRoom ro3;
	public IRoom ro4;
	public IRoom ro5;
	public IRoom ro6;
	public IRoom ro7;
	public IRoom ro8;
	public IRoom ro9;
	public IRoom ro10;
	public IRoom ro11;
	public IRoom ro12;
	public IRoom ro13;
	public IRoom ro14;
	public IRoom ro15;
	public IRoom ro16;
	public IRoom ro17;
	public IRoom ro18;

	/* Teacher */
	public ITeacher te1;
	public ITeacher te2;
	public ITeacher te3;

	/* Students Curriculum Sets */
	public ICSC s1;
	public ICSC s2;
	public ICSC s3;

	/* Blocks */
	public IBlock b1s1Man;
	public IBlock b1s2Man;
	public IBlock b1s3Man;

	/* Module */
	public IModule m1;
	public IModule m2;
	public IModule m3;

	/* Uebungen */
	public IExercise e1M1;
	public IExercise e1M2;
	public IExercise e1M3;

	/* Tutorien */
	public ITutorial t1M1;
	public ITutorial t1M2;
	public ITutorial t1M3;

	/* The corresponding timetable. */
	public ITimetable timetable;

	/**
	 * Erzeugt eine minimale Testinstanz im Konstruktor.
	 * 
	 * @param db die Datenbank, in der die Testinstanz angelegt wird
	 */
	public FeasibilityTestInstanceMinimal(IDatabase db) {
		this.db = db;

		// Every later object is created in this project, and the days are taken from it rather
		// than created here.
		project = this.db.createProject("project");

		// The array holds exactly seven days. More days from project.getDays() throw
		// ArrayIndexOutOfBoundsException, and fewer leave the later d fields null.
		IDay[] d = new IDay[7];
		int i = 0;
		for (IDay day : project.getDays()) {
			d[i++] = day;
		}
		d1 = d[0];
		d2 = d[1];
		d3 = d[2];
		d4 = d[3];
		d5 = d[4];
		d6 = d[5];
		d7 = d[6];

		/* Erzeuge Timeslots */
		ts1 = db.createTimeslot(d1, 1);
		// Each day from d1 to d5 gets six slots numbered 1 to 6, so tsN lies on day (N-1)/6+1 with
		// number (N-1)%6+1. For example, ts20 gives 19/6+1 = 4 and 19%6+1 = 2, so it is slot 2 of
		// d4. d6 and d7 get no slots.
		ts2 = db.createTimeslot(d1, 2);
		ts3 = db.createTimeslot(d1, 3);
		ts4 = db.createTimeslot(d1, 4);
		ts5 = db.createTimeslot(d1, 5);
		ts6 = db.createTimeslot(d1, 6);
		ts7 = db.createTimeslot(d2, 1);
		ts8 = db.createTimeslot(d2, 2);
		ts9 = db.createTimeslot(d2, 3);
		ts10 = db.createTimeslot(d2, 4);
		ts11 = db.createTimeslot(d2, 5);
		ts12 = db.createTimeslot(d2, 6);
		ts13 = db.createTimeslot(d3, 1);
		ts14 = db.createTimeslot(d3, 2);
		ts15 = db.createTimeslot(d3, 3);
		ts16 = db.createTimeslot(d3, 4);
		ts17 = db.createTimeslot(d3, 5);
		ts18 = db.createTimeslot(d3, 6);
		ts19 = db.createTimeslot(d4, 1);
		ts20 = db.createTimeslot(d4, 2);
		ts21 = db.createTimeslot(d4, 3);
		ts22 = db.createTimeslot(d4, 4);
		ts23 = db.createTimeslot(d4, 5);
		ts24 = db.createTimeslot(d4, 6);
		ts25 = db.createTimeslot(d5, 1);
		ts26 = db.createTimeslot(d5, 2);
		ts27 = db.createTimeslot(d5, 3);
		ts28 = db.createTimeslot(d5, 4);
		ts29 = db.createTimeslot(d5, 5);
		ts30 = db.createTimeslot(d5, 6);

		/* Erzeuge Ressourcen */
		rs1 = db.createResource(project, "rs1");
		rs2 = db.createResource(project, "rs2");
		rs3 = db.createResource(project, "rs3");

		/* Erzeuge Raume */
		ro1 = db.createRoom(project, "ro1");
		// There are eighteen rooms, one for each appointment created at the end, so no two
		// appointments share a room.
		ro2 = db.createRoom(project, "ro2");
		ro3 = db.createRoom(project, "ro3");
		ro4 = db.createRoom(project, "ro4");
		ro5 = db.createRoom(project, "ro5");
		ro6 = db.createRoom(project, "ro6");
		ro7 = db.createRoom(project, "ro7");
		ro8 = db.createRoom(project, "ro8");
		ro9 = db.createRoom(project, "ro9");
		ro10 = db.createRoom(project, "ro10");
		ro11 = db.createRoom(project, "ro11");
		ro12 = db.createRoom(project, "ro12");
		ro13 = db.createRoom(project, "ro13");
		ro14 = db.createRoom(project, "ro14");
		ro15 = db.createRoom(project, "ro15");
		ro16 = db.createRoom(project, "ro16");
		ro17 = db.createRoom(project, "ro17");
		ro18 = db.createRoom(project, "ro18");

		/* Erzeuge Teacher */
		te1 = db.createTeacher(project, "te1");
		te2 = db.createTeacher(project, "te2");
		te3 = db.createTeacher(project, "te3");

		/* Erzeuge Curriculumsaetze */
		s1 = db.createCSC(project, "s1");
		s2 = db.createCSC(project, "s2");
		s3 = db.createCSC(project, "s3");

		/* Verlaeufe */
		b1s1Man = db.createBlock(s1.getMandatoryCSCPreferences(), 1);
		// Each block goes into the mandatory preferences of the matching curriculum set: b1s1Man
		// into s1, b1s2Man into s2, b1s3Man into s3.
		b1s2Man = db.createBlock(s2.getMandatoryCSCPreferences(), 1);
		b1s3Man = db.createBlock(s3.getMandatoryCSCPreferences(), 1);

		/* Erzeuge Module */
		m1 = db.createModule(project, "mo1");
		// Lecture activities are created through m1.getLecture() and later read back with
		// getLectureActivities(), which the appointments below index at [0] and [1].
		db.createActivity(m1.getLecture(), 2);

		m2 = db.createModule(project, "mo2");
		db.createActivity(m2.getLecture(), 2);

		m3 = db.createModule(project, "mo3");
		db.createActivity(m3.getLecture(), 2);

		/* Fuege Moule Uebungen hinzu */
		e1M1 = db.createExercise(1, m1);
		// Exercises and tutorials follow the same pattern as lectures: each is created for its
		// module, then given activities through createActivity.
		db.createActivity(e1M1, 2);

		e1M2 = db.createExercise(1, m2);
		db.createActivity(e1M2, 2);

		e1M3 = db.createExercise(1, m3);
		db.createActivity(e1M3, 2);

		/* Fuege Modul-Tutorien hinzu */
		t1M1 = db.createTutorial(1, m1);
		db.createActivity(t1M1, 2);

		t1M2 = db.createTutorial(1, m2);
		db.createActivity(t1M2, 2);

		t1M3 = db.createTutorial(1, m3);
		db.createActivity(t1M3, 2);

		/*
		 * Erzeuge Appointments im Timetable an den Tagen d1 bis d3
		 */
		timetable = db.createTimetable(project, "Standard");

		// Lectures go to ts1 to ts6 on d1 in rooms ro1 to ro6, two consecutive slots per module:
		// m1 on slots 1 and 2, m2 on 3 and 4, m3 on 5 and 6. Indexing [1] needs at least two
		// activities in each collection, otherwise ArrayIndexOutOfBoundsException is thrown.
		db.createAppointment(timetable, m1.getLectureActivities()
				.toArray(new IActivity[0])[0], ro1, ts1);
		db.createAppointment(timetable, m1.getLectureActivities()
				.toArray(new IActivity[0])[1], ro2, ts2);
		db.createAppointment(timetable, m2.getLectureActivities()
				.toArray(new IActivity[0])[0], ro3, ts3);
		db.createAppointment(timetable, m2.getLectureActivities()
				.toArray(new IActivity[0])[1], ro4, ts4);
		db.createAppointment(timetable, m3.getLectureActivities()
				.toArray(new IActivity[0])[0], ro5, ts5);
		db.createAppointment(timetable, m3.getLectureActivities()
				.toArray(new IActivity[0])[1], ro6, ts6);

		// Exercises follow the same order on d2, using ts7 to ts12 and ro7 to ro12.
		db.createAppointment(timetable, m1.getExerciseActivities()
				.toArray(new IActivity[0])[0], ro7, ts7);
		db.createAppointment(timetable, m1.getExerciseActivities()
				.toArray(new IActivity[0])[1], ro8, ts8);
		db.createAppointment(timetable, m2.getExerciseActivities()
				.toArray(new IActivity[0])[0], ro9, ts9);
		db.createAppointment(timetable, m2.getExerciseActivities()
				.toArray(new IActivity[0])[1], ro10, ts10);
		db.createAppointment(timetable, m3.getExerciseActivities()
				.toArray(new IActivity[0])[0], ro11, ts11);
		db.createAppointment(timetable, m3.getExerciseActivities()
				.toArray(new IActivity[0])[1], ro12, ts12);

		// Tutorials fill d3 with ts13 to ts18 and ro13 to ro18. ts19 to ts30 stay free for tests
		// that move an appointment, as c9_2 does with ts20.
		db.createAppointment(timetable, m1.getTutorialActivities()
				.toArray(new IActivity[0])[0], ro13, ts13);
		db.createAppointment(timetable, m1.getTutorialActivities()
				.toArray(new IActivity[0])[1], ro14, ts14);
		db.createAppointment(timetable, m2.getTutorialActivities()
				.toArray(new IActivity[0])[0], ro15, ts15);
		db.createAppointment(timetable, m2.getTutorialActivities()
				.toArray(new IActivity[0])[1], ro16, ts16);
		db.createAppointment(timetable, m3.getTutorialActivities()
				.toArray(new IActivity[0])[0], ro17, ts17);
		// After this call each of ts1 to ts18 holds exactly one appointment, and each room holds
		// exactly one.
		db.createAppointment(timetable, m3.getTutorialActivities()
				.toArray(new IActivity[0])[1], ro18, ts18);
	}

}
