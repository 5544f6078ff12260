/*
 * Builds a new timetable project from an existing project the user picks, then derives student
 * groups (CSCs) from a semicolon-separated UTF-8 file listing persons and the modules they attend.
 * importFile creates a Main, whose constructor sets up the log stream, opens a transaction and
 * calls runImport. runImport asks for the usage percentage and the source project, then calls
 * newProject, createPersons, createSSKs and AddAdditinalExercisese in that order. copyModules and
 * copySSK fill two maps between old and new objects, which editSSK and editModules read later. The
 * name and timeslot caches are built on first use from the new project, so each one must first be
 * used only after the objects it indexes exist.
 */
package de.welvelia.themis.imports;

import de.welvelia.themis.database.interfaces.IActivity;
import de.welvelia.themis.database.interfaces.IBlock;
import de.welvelia.themis.database.interfaces.ICSC;
import de.welvelia.themis.database.interfaces.IDatabase;
import de.welvelia.themis.database.interfaces.IDatamanagementObject;
import de.welvelia.themis.database.interfaces.IDay;
import de.welvelia.themis.database.interfaces.IExercise;
import de.welvelia.themis.database.interfaces.IMandatoryCSCPreferences;
import de.welvelia.themis.database.interfaces.IModule;
import de.welvelia.themis.database.interfaces.IOptionalCSCPreferences;
import de.welvelia.themis.database.interfaces.IProject;
import de.welvelia.themis.database.interfaces.IProjectInfo;
import de.welvelia.themis.database.interfaces.IResource;
import de.welvelia.themis.database.interfaces.IRoom;
import de.welvelia.themis.database.interfaces.ITeacher;
import de.welvelia.themis.database.interfaces.ITimeslot;
import de.welvelia.themis.database.interfaces.ITutorial;
import de.welvelia.themis.gui.view.dialog.plugin.IImport;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Import plugin that reports it can always be used but never works inside the current project, so
 * the host supplies a fresh project and a name for it.
 */
public class MRTImport implements IImport {

	public boolean canBeUsed(final IProject currentProject) {
		return true;
	}

	public boolean canUseProject(final IProject currentProject) {
		return false;
	}

	public String getName() {
		return "MRT Import";
	}

	/**
	 * JOptionPane.showInputDialog returns null when the user cancels, so the caller can receive
	 * null as the project name.
	 */
	public String getNameForNewProject(final IProject currentProject,
			final File selectedFile) {
		return JOptionPane
				.showInputDialog("Bitte geben sie einen Namen für das Neue Projekt an.");
	}
	
	public void importFile(final PrintStream error, final IDatabase database, final IProject project,
			final File file) throws IOException {
		// Answer 0 is "yes"; the file is read as UTF-8, so it is only
		// asked whether it is UTF-8.
		if (JOptionPane.showConfirmDialog(null, "Ist die geladene Datei eine UTF-8 Datei?") == JOptionPane.YES_OPTION) {
			// The constructor runs the whole import as a side effect, and the instance is not kept
			// afterwards.
			new Main(database, project, file, error);
		} else {
			JOptionPane.showMessageDialog(null, "Die Datei muss eine UTF-8 Datei sein.");
		}
	}

	/**
	 * Holds the state of one import run; one instance is created per importFile call and is used
	 * only from its own constructor.
	 */
	class Main {
		/**
		 * Map to load Modules by Name
		 */
		private HashMap<String, IModule> moduleMap;

		private IProject newProject;
		private IDatabase base;

		private HashSet<Person> persons;
		private HashMap<String, IResource> resourceMap;
		private HashMap<Point, ITimeslot> timeslotMap;

		/**
		 * Maps each object created in the new project to the object of the source project it was
		 * copied from; copyModules and copySSK fill it and editModules and editSSK read it.
		 */
		private HashMap<IDatamanagementObject, IDatamanagementObject> newToOldDatabaseMap;
		/**
		 * Reverse of newToOldDatabaseMap; editActivity uses it for follows-to links and editSSK
		 * uses it to translate module references.
		 */
		private HashMap<IDatamanagementObject, IDatamanagementObject> oldToNewDatabaseMap;
		
		/**
		 * Name caches such as this one are built lazily from newProject on first use, so they only
		 * contain objects that exist at that moment.
		 */
		private HashMap<String, IRoom> roomNameMap;
		private HashMap<String, ITeacher> teacherNameMap;

		/**
		 * Keyed by the names of the CSCs copied in copySSK; person rows look up their CSC here by
		 * the value in their ssk field.
		 */
		private HashMap<String, ICSC> cscNameToCsc = new HashMap<String, ICSC>();
		private boolean everythingAsMandatory;
		/**
		 * Percentage of students who used the system, kept in (0, 100] by the input loop in
		 * runImport; it starts at 0, so that loop always asks at least once.
		 */
		private float percentageUsage;
		/**
		 * Either a file chosen by the user or an in-memory buffer that is never read, so log calls
		 * work in both cases.
		 */
		private PrintStream log;
		private PrintStream error;

		private File file;
		
		public Main(IDatabase database, IProject project, File file, PrintStream error)
				throws FileNotFoundException {
			this.base = database;
			this.file = file;
			this.error = error;
			this.newProject = project;
			
			
			// If the user wants the output saved but cancels the file chooser, the constructor
			// returns before any transaction is opened and nothing is imported.
			if (JOptionPane.showConfirmDialog(null,
					"Sollen Ausgaben Gespeichert werden?",
					"Ausgabe in Datei", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				final JFileChooser choser = new JFileChooser();
				if (choser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
					this.log = new PrintStream(new File(choser
							.getSelectedFile().getPath()));
				} else {
					error.println("Abgebrochen Durch Nutzer");
					return;
				}
			} else {
				this.log = new PrintStream(new ByteArrayOutputStream());
			}

			// endTransaction sits in finally so the transaction is closed even when runImport
			// throws; runImport opens and closes a second transaction inside this one.
			try {

				base.beginTransaction();
				runImport();
			} finally {
				base.endTransaction();

			}
		}
	
		/**
		 * Method to add exercise if needed
		 * @return always true
		 */
		private boolean AddAdditinalExercisese() {
			// Modules without exercises are skipped, because the first exercise serves as the
			// template for any new ones.
			Modules:for(IModule modul: newProject.getModules()){
				if(modul.getExercises().isEmpty()){
					continue Modules;
				}
				// Example: a lecture size of 95 with 3 exercises of max size 30 gives a capacity
				// of 90, so one exercise is added; the capacity becomes 120, the loop stops, and
				// "1 Exercise(es)" is written to error.
				int neededCapathity = modul.getLecture().getSize();
				int maxCapacity = modul.getExercises().size()*modul.getMaxExerciseSize();
				IExercise firstExercise = modul.getExercises().iterator().next();
				int additionalExercisesee = 0;
				while(neededCapathity > maxCapacity){
					additionalExercisesee ++;
					IExercise exercise = base.createExercise(modul.getNextExerciseNumber(), modul);
					// Gives the new exercise as many activities as the template exercise, so the
					// two iterators below step in pairs.
					while (firstExercise.getActivities().size() > exercise.getActivities().size()) {
						base.createActivity(exercise, exercise.getNextActivityNumber());
					}
					Iterator<? extends IActivity> firstIt = firstExercise.getActivities().iterator();
					Iterator<? extends IActivity> nowIt = exercise.getActivities().iterator();
					while(nowIt.hasNext()){
						IActivity nowAct = nowIt.next();
						IActivity firstAct = firstIt.next();
						// Copies resources, rooms and teachers from the template activity at the
						// same iteration position; the follows-to link is set to null and no
						// timeslot presets are copied.
						nowAct.edit(nowAct.getNumber(), null, firstAct.getResourcesNeeded(), firstAct.getResourcesForbidden(), firstAct.getRoomLocked(), firstAct.getRoomsDesired(), firstAct.getRoomsForbidden(), firstAct.getTeachers());
					}
					// Recomputed from the current number of exercises so the loop condition sees
					// the exercise just created.
					maxCapacity = modul.getExercises().size()*modul.getMaxExerciseSize();
				}
				if(additionalExercisesee > 0){
					error.println(additionalExercisesee +" Exercise(es) zu Modul "+ modul.getName()+" hinzugefügt");
				}
			}
			return true;
		}
		
		/**
		 * Expects two header rows, then one row per person; fields 0 to 3 build the Person, field
		 * 4 is not read, and any non-blank field from index 5 on marks the module named in that
		 * column of the first header row.
		 */
		private HashSet<Person> convertCSVtoPerson(String csv) {
			HashSet<Person> p = new HashSet<Person>();
			LinkedList<String> list = new LinkedList<String>();
			for (final String string : csv.split("\r?\n")) {
				list.add(string);
			}
			// Fewer than two lines make removeFirst throw, and so does a data row with fewer than
			// four fields when it is read below.
			final String header1 = list.removeFirst();
			final String header2 = list.removeFirst();

			final String[] header1Array = header1.split(";");
			while (!list.isEmpty()) {
				final String personString = list.removeFirst();
				String[] personArray = personString.split(";");
				Person person = new Person(personArray[0], personArray[1],
						personArray[2], personArray[3]);
				for (int i = 5; i < personArray.length; i++) {
					if (!personArray[i].trim().isEmpty()) {
						try {
							int j = i;

							String moduleName = header1Array[j];
							// A blank header cell takes the module name from the nearest non-blank
							// cell to its left. Example: headers "…;Analysis;;" and a mark in the
							// second blank column walk back two cells to "Analysis".
							while (moduleName.trim().isEmpty()) {
								moduleName = header1Array[--j];
							}
							person.modulesThisPersonHears
									.add(getIModuleFromName(moduleName));
						} catch (Exception e) {
							error.println(e.getLocalizedMessage());
						}
					}
				}
				p.add(person);
			}
			return p;
		}

		/**
		 * Recreates the maps, so they only cover this import. Every copied module, exercise,
		 * tutorial, lecture and activity is registered in both directions.
		 */
		private void copyModules(IProject originalProject) {
			newToOldDatabaseMap = new HashMap<IDatamanagementObject, IDatamanagementObject>();
			oldToNewDatabaseMap = new HashMap<IDatamanagementObject, IDatamanagementObject>();

			for (final IModule oldModule : originalProject.getModules()) {

				final IModule newModule = base.createModule(newProject,
						oldModule.getName());

				newToOldDatabaseMap.put(newModule, oldModule);
				oldToNewDatabaseMap.put(oldModule, newModule);
				newModule.edit(oldModule.getMaxExerciseSize(),
						oldModule.getName(), oldModule.isPlanningEnabled());

				for (final IExercise oldExercise : oldModule.getExercises()) {
					final IExercise newExercise = base.createExercise(
							oldExercise.getNumber(), newModule);
					newToOldDatabaseMap.put(newExercise, oldExercise);
					oldToNewDatabaseMap.put(oldExercise, newExercise);

					boolean firstActivity = true;
					for (final IActivity oldActivity : oldExercise
							.getActivities()) {
						IActivity newActivity = null;
						// The first old activity is paired with the activity the new exercise
						// already holds, and only the later ones are created.
						if (firstActivity) {
							newActivity = newExercise.getActivities().iterator()
									.next();
							firstActivity = false;
						} else {
							newActivity = base.createActivity(newExercise,
									oldActivity.getNumber());
						}
						newToOldDatabaseMap.put(newActivity, oldActivity);
						oldToNewDatabaseMap.put(oldActivity, newActivity);

						// Links are left empty here because teachers, rooms and resources do not
						// exist yet; editModules fills them in later through editActivity.
						newActivity.edit(oldActivity.getNumber(), null,
								new ArrayList<IResource>(),
								new ArrayList<IResource>(), null,
								new ArrayList<IRoom>(), new ArrayList<IRoom>(),
								new ArrayList<ITeacher>());
					}

				}

				for (final ITutorial oldTutorial : oldModule.getTutorials()) {
					final ITutorial newTutorial = base.createTutorial(
							oldTutorial.getNumber(), newModule);
					newToOldDatabaseMap.put(newTutorial, oldTutorial);
					oldToNewDatabaseMap.put(oldTutorial, newTutorial);

					// The copied tutorial starts with no blocks and keeps its number and maximum
					// size.
					newTutorial.edit(oldTutorial.getNumber(),
							new ArrayList<IBlock>(),
							oldTutorial.getMaxSize());

					boolean firstActivity = true;
					for (final IActivity oldActivity : oldTutorial
							.getActivities()) {
						IActivity newActivity = null;
						if (firstActivity) {
							newActivity = newTutorial.getActivities().iterator()
									.next();
							firstActivity = false;
						} else {
							newActivity = base.createActivity(newTutorial,
									oldActivity.getNumber());
						}
						newToOldDatabaseMap.put(newActivity, oldActivity);
						oldToNewDatabaseMap.put(oldActivity, newActivity);

						newActivity.edit(oldActivity.getNumber(), null,
								new ArrayList<IResource>(),
								new ArrayList<IResource>(), null,
								new ArrayList<IRoom>(), new ArrayList<IRoom>(),
								new ArrayList<ITeacher>());
					}

				}

				// The lecture is not created here; the new module's existing lecture is mapped to
				// the old one instead.
				newToOldDatabaseMap.put(newModule.getLecture(), oldModule.getLecture());
				oldToNewDatabaseMap.put(oldModule.getLecture(), newModule.getLecture());

				newModule.getLecture().edit(oldModule.getLecture().getNumber());

				boolean firstActivity = true;
				for (final IActivity oldActivity : oldModule.getLecture()
						.getActivities()) {

					IActivity newActivity = null;
					if (firstActivity) {
						newActivity = newModule.getLecture().getActivities()
								.iterator().next();
						firstActivity = false;
					} else {
						newActivity = base.createActivity(newModule
								.getLecture(), oldActivity.getNumber());
					}
					newToOldDatabaseMap.put(newActivity, oldActivity);
					oldToNewDatabaseMap.put(oldActivity, newActivity);

					newActivity.edit(oldActivity.getNumber(), null,
							new ArrayList<IResource>(),
							new ArrayList<IResource>(), null,
							new ArrayList<IRoom>(), new ArrayList<IRoom>(),
							new ArrayList<ITeacher>());
				}
			}
		}

		/**
		 * Copies each CSC's name, desired optional-module value and member count, and registers
		 * the copy by name for person lookup. Module preferences are translated later in editSSK.
		 */
		private void copySSK(IProject originalProject) {
			for (final ICSC oldcsc : originalProject.getCSC()) {
				final ICSC newcsc = base.createCSC(newProject, oldcsc.getName());
				newToOldDatabaseMap.put(newcsc, oldcsc);
				oldToNewDatabaseMap.put(oldcsc, newcsc);
				cscNameToCsc.put(newcsc.getName(), newcsc);

				newcsc.edit(oldcsc.getName(), oldcsc
						.getDesiredMinimalCollisionFreeOptionalModules(),
						oldcsc.getMembers());
			}
		}

		/**
		 * Reads the whole file as UTF-8 into one string; println adds the platform line separator,
		 * which the \r?\n split in convertCSVtoPerson accepts.
		 */
		private boolean createPersons() {
			final File selectedFile = file;
			String csv;
			 BufferedReader reader;
			 StringWriter writer;
			try {
				 reader = new BufferedReader(new InputStreamReader(new FileInputStream(selectedFile), "UTF-8"));
				 writer = new StringWriter();
				 PrintWriter printWriter = new PrintWriter(writer);
				 String Line = reader.readLine();
				 while(Line != null){
					 printWriter.println(Line);
					 Line = reader.readLine();
				 }
			} catch (Exception e) {
				e.printStackTrace();
				// Returning false stops the chain in runImport before any CSC is derived.
				return false;
			}
			csv = writer.toString();
			
			persons = convertCSVtoPerson(csv);
			return true;
		}

		private void createResourcesAndRoom(IProject originalProject) {
			// Resources are created before rooms because the first fromResourcesCollection call
			// below builds resourceMap and caches whatever resources exist at that moment.
			for (final IResource oldResource : originalProject.getResources()) {
				base.createResource(newProject, oldResource.getName());
			}
			for (final IRoom oldRoom : originalProject.getRooms()) {
				final IRoom newRoom = base.createRoom(newProject, oldRoom
						.getName());

				newRoom.edit(oldRoom.getName(), oldRoom.getPenalty(), oldRoom
						.getCapacity(), fromTimeslotCollection(oldRoom
						.getTimeslotsAvailable()), fromResourcesCollection(oldRoom
						.getResources()));
			}
		}

		/**
		 * Groups persons by identical module sets, re-estimates each original CSC's size from how
		 * many of its members appear in the file, and then adds one CSC per module set.
		 */
		private boolean createSSKEverythingAsMandatory() {
			HashMap<Set<IModule>, Set<Person>> moduleBelegung = new HashMap<Set<IModule>, Set<Person>>();
			HashMap<ICSC, Integer> teilnehmerMap = new HashMap<ICSC, Integer>();
			for (final Person per : persons) {
				// The person's module set itself is the map key, so persons with equal sets share
				// one group.
				if (moduleBelegung.containsKey(per.modulesThisPersonHears)) {
					moduleBelegung.get(per.modulesThisPersonHears).add(per);
				} else {
					Set<Person> tempSet = new HashSet<Person>();
					tempSet.add(per);
					moduleBelegung.put(per.modulesThisPersonHears, tempSet);
				}

				ICSC csc = cscNameToCsc.get(per.ssk);
				if (csc != null) {
					Integer integer = teilnehmerMap.get(csc);
					if (integer == null) {
						integer = 0;
					}
					integer = integer + 1;

					teilnehmerMap.put(csc, integer);
				} else {
					error.println("Kann CSC nicht finden: " + per.ssk);
				}
			}

			ArrayList<Entry<Set<IModule>, Set<Person>>> list = new ArrayList<Entry<Set<IModule>, Set<Person>>>(
					moduleBelegung.entrySet());
			// Sorts the groups by person count, largest first; this order is used for the log and
			// for optimize.
			Collections.sort(list,
					new Comparator<Entry<Set<IModule>, Set<Person>>>() {

						@Override
						public int compare(
								final Entry<Set<IModule>, Set<Person>> o1,
								final Entry<Set<IModule>, Set<Person>> o2) {
							return Integer.valueOf(o2.getValue().size())
									.compareTo(o1.getValue().size());
						}
					});

			for (final Entry<ICSC, Integer> entry : teilnehmerMap.entrySet()) {
				final ICSC csc = entry.getKey();
				float value = entry.getValue();
				// percentageUsage is given in percent, the estimate needs a fraction
				value = value / (percentageUsage / 100);
				value = value * (1 - percentageUsage / 100);
				// At 100 percent the estimate is 0, so at least 1 member is kept.
				value = Math.max(1, value);
				csc.edit(csc.getName(), csc
						.getDesiredMinimalCollisionFreeOptionalModules(),
						Math.round(value));

				IMandatoryCSCPreferences mandatoryCSCPreferences = csc
						.getMandatoryCSCPreferences();
				// The minimum block size is capped at the new member count, so it never exceeds
				// the size of the group.
				mandatoryCSCPreferences.edit(Math.min(Math.round(value),
						mandatoryCSCPreferences.getBlockSizeMin()),
						mandatoryCSCPreferences.getBlockSizeMax(),
						mandatoryCSCPreferences.getModules());

			}

			for (final Entry<Set<IModule>, Set<Person>> m : list) {
				// Each log line holds the group size, the module set and the persons, separated by
				// tabs.
				log.print(m.getValue().size() + "\t");
				log.print(Arrays.toString(m.getKey().toArray()));
				log.print("\t" + Arrays.toString(m.getValue().toArray()));
				log.println();

			}
			optimize(list);
			for (Entry<Set<IModule>, Set<Person>> entry : list) {
				// Persons with no marked module form a group with an empty key and get no CSC.
				if (entry.getKey().size() == 0) {
					continue;
				}
				
				// The new CSC is named after its persons; its member count is the group size and
				// its mandatory modules are the group's module set, with block sizes 1 to 5.
				final ICSC csc = base.createCSC(newProject, Arrays.toString(entry.getValue().toArray()));
				csc.edit(csc.getName(), 0, entry.getValue().size());
				csc.getMandatoryCSCPreferences().edit(1, 5, entry.getKey());
			}
			return true;
		}

		/**
		 * Creates CSCs per module combination and original CSC, splitting the
		 * modules into mandatory and optional ones.
		 * @return always true
		 */
		private boolean createSSKEverythingAsOptional() {
			HashMap<Set<IModule>, Set<Person>> moduleBelegung = new HashMap<Set<IModule>, Set<Person>>();
			// Every person removes one member from their original CSC, but not below 1; continue
			// only skips that step, because the person is already grouped.
			for (final Person per : persons) {
				if (moduleBelegung.containsKey(per.modulesThisPersonHears)) {
					moduleBelegung.get(per.modulesThisPersonHears).add(per);
				} else {
					Set<Person> tempSet = new HashSet<Person>();
					tempSet.add(per);
					moduleBelegung.put(per.modulesThisPersonHears, tempSet);	
				}

				ICSC csc = cscNameToCsc.get(per.ssk);
				if (csc != null) {
					if(csc.getMembers() == 1){
						log.println("kann CSC "+ csc.getName()+" nicht wieter verkleinern");
						continue;
					}	
					csc.edit(csc.getName(), csc.getDesiredMinimalCollisionFreeOptionalModules(), csc.getMembers()-1);
				} else {
					error.println("Kann CSC nicht finden: " + per.ssk);
				}
			}		
			ArrayList<Entry<Set<IModule>, Set<Person>>> list = new ArrayList<Entry<Set<IModule>, Set<Person>>>(
					moduleBelegung.entrySet());
			Collections.sort(list,
					new Comparator<Entry<Set<IModule>, Set<Person>>>() {

						@Override
						public int compare(
								final Entry<Set<IModule>, Set<Person>> o1,
								final Entry<Set<IModule>, Set<Person>> o2) {
							return Integer.valueOf(o2.getValue().size())
									.compareTo(o1.getValue().size());
						}
					});


			for (final Entry<Set<IModule>, Set<Person>> m : list) {
				log.print(m.getValue().size() + "\t");
				log.print(Arrays.toString(m.getKey().toArray()));
				log.print("\t" + Arrays.toString(m.getValue().toArray()));
				log.println();

			}
			optimize(list);
			for (Entry<Set<IModule>, Set<Person>> entry : list) {
				if (entry.getKey().size() == 0) {
					continue;
				}
					
				Set<Person> persons = entry.getValue();
				HashMap<ICSC, Set<Person>> cscMap = new HashMap<ICSC, Set<Person>>();
				// Splits each module-set group by the person's original CSC, so each resulting CSC
				// holds persons from only one source CSC.
				for (Person person : persons) {
					ICSC c = cscNameToCsc.get(person.ssk);
					if(!cscMap.containsKey(c)){
						cscMap.put(c, new HashSet<Person>());
					}
					cscMap.get(c).add(person);
				}
				
				for (Entry<ICSC, Set<Person>> e: cscMap.entrySet()){
					final ICSC csc = base.createCSC(newProject, Arrays.toString(e.getValue().toArray()));
					csc.edit(csc.getName(), 0, e.getValue().size());
					HashSet<IModule> mandatory = new HashSet<IModule>();
					HashSet<IModule> optional = new HashSet<IModule>();
					// A module is mandatory for the new CSC if the source CSC lists it as
					// mandatory; every other module gets an optional preference edited with the
					// group size, 1 and 5.
					for(final IModule m: entry.getKey()){
						if(e.getKey().getMandatoryModules().contains(m)){
							mandatory.add(m);
						}else{
							optional.add(m);
						}
					}
					csc.getMandatoryCSCPreferences().edit(1, 5, mandatory);
					for (IModule m: optional){
						IOptionalCSCPreferences createOptionalCSCPreferences = base.createOptionalCSCPreferences(csc, m);
						createOptionalCSCPreferences.edit(e.getValue().size(), 1, 5);
					}
					
				}		
			}
			return true;
		}

		private boolean createSSKs() {
			// runImport sets everythingAsMandatory to true before this call, so the mandatory
			// branch is the one taken.
			if (everythingAsMandatory) {
				return createSSKEverythingAsMandatory();
			} else {
				return createSSKEverythingAsOptional();
			}
		}

		// leaves the list unchanged
		private void optimize(
				ArrayList<Entry<Set<IModule>, Set<Person>>> list) {
		}

		/**
		 * Copies each teacher's daily and weekly limits and sequencing flag; undesired and
		 * forbidden timeslots are translated to the new project's slots by day and hour.
		 */
		private void createTeacher(IProject originalProject) {
			for (final ITeacher oldteacher : originalProject.getTeachers()) {
				final ITeacher newTeacher = base.createTeacher(newProject, oldteacher.getName());
				newTeacher.edit(oldteacher.getName(), oldteacher.getMaxActivitiesPerDay(),
						oldteacher.getMaxDaysPerWeek(), oldteacher
								.getDaysSequenced(), fromTimeslotCollection(oldteacher
								.getTimeslotsUndesired()), fromTimeslotCollection(oldteacher
								.getTimeslotsForbidden()));
			}
		}

		private void createTimeslots(IProject originalProject) {

			// Removes any timeslots the new project already has, so only copies of the source
			// slots remain.
			for (final ITimeslot timeslot : newProject.getTimeslots()) {
				timeslot.delete();
			}

			final IDay[] days = new IDay[7];
			for (final IDay iDay : newProject.getDays()) {
				// Days are numbered from 1, so day 1 goes into index 0 and day 7 into index 6.
				days[iDay.getDay() - 1] = iDay;
			}

			for (final ITimeslot oldTimeslot : originalProject.getTimeslots()) {
				// Each source timeslot is rebuilt on the new day with the same number and the same
				// hour, and keeps its penalty.
				final ITimeslot newTimeslot = base.createTimeslot(
						days[oldTimeslot.getDay() - 1], oldTimeslot.getHour());

				newTimeslot.edit(oldTimeslot.getPenalty());
			}
		}

		private void runImport() {
			final List<? extends IProjectInfo> projectInfos = base
					.getProjectInfos();
			cscNameToCsc.clear();

			// Repeats until the value is in (0, 100]; cancelling returns with nothing imported,
			// and text that does not parse shows a message and asks again.
			while (percentageUsage <= 0 || percentageUsage > 100) {
				final String showInputDialog = JOptionPane
						.showInputDialog("Bitte geben Sie an, wieviel Prozent der Studierenden das System genutzt haben (Eingabe > 0 und Eingabe <= 100");
				if (showInputDialog == null) {
					return;
				}
				try {
					percentageUsage = Float.parseFloat(showInputDialog);
				} catch (final NumberFormatException e) {
					JOptionPane.showMessageDialog(null,
							"Sie müssen einen Floatwert eingeben.");
				}
			}
			this.everythingAsMandatory = true;
			Object selection = null;

			// Projects are offered by name; when names repeat, the later project's id replaces the
			// earlier one.
			final HashMap<String, Integer> projectNameMap = new HashMap<String, Integer>();
			for (final IProjectInfo info : projectInfos) {
				projectNameMap.put(info.getName(), info.getId());
			}
			selection = JOptionPane.showInputDialog(null,
					"Bitte wählen sie ein Projekt", "Projekt auswählen",
					JOptionPane.QUESTION_MESSAGE, null, projectNameMap
							.keySet().toArray(), null);

			if (selection == null) {
				return;
			}
			final IProject originalProject = base.loadProject(projectNameMap
					.get(selection));

			try {

				base.beginTransaction();

				newProject(originalProject);

				/* Start import for any Object: */

				if (!(createPersons() && createSSKs()
						&& AddAdditinalExercisese())) {
					return;
				}
			} catch (final Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			} finally {
				base.endTransaction();
			}
		}

		private void editActivity(final IActivity newActivity,
				final IActivity oldActivity) {
			// Translates every reference of the old activity to the new project: follows-to
			// through oldToNewDatabaseMap, resources, rooms and teachers by name.
			newActivity.edit(oldActivity.getNumber(),
					(IActivity) oldToNewDatabaseMap.get(oldActivity.getFollowsTo()),
					fromResourcesCollection(oldActivity.getResourcesNeeded()),
					fromResourcesCollection(oldActivity.getResourcesForbidden()),
					fromRoom(oldActivity.getRoomLocked()),
					fromRoomCollection(oldActivity.getRoomsDesired()),
					fromRoomCollection(oldActivity.getRoomsForbidden()),
					fromTeacherCollection(oldActivity.getTeachers()));
			ITimeslot timeslotLoocked = fromTimeslot(oldActivity.getTimeslotLocked());
			Collection<? extends ITimeslot> desired = fromTimeslotCollection(oldActivity.getTimeslotsDesired());
			Collection<? extends ITimeslot> forbidden = fromTimeslotCollection(oldActivity.getTimeslotsForbidden());
			// A locked timeslot replaces all other timeslot presets; desired and forbidden presets
			// are created only when no slot is locked.
			if (timeslotLoocked == null) {
				// no locked timeslot
				for (final ITimeslot iTimeslot : forbidden) {
					base.createTimeslotForbiddenPreset(iTimeslot, newActivity);
				}
				for (final ITimeslot iTimeslot : desired) {
					base.createTimeslotDesiredPreset(iTimeslot, newActivity);
				}
			} else {
				base.createTimeslotLockedPreset(timeslotLoocked, newActivity);
			}
		}

		/**
		 * Second pass over the copied structure, run once teachers, rooms and resources exist;
		 * each new activity is looked up in newToOldDatabaseMap to find its source.
		 */
		private void editModules() {
			for (final IModule newModule : newProject.getModules()) {
				final IModule oldModule = (IModule) newToOldDatabaseMap
						.get(newModule);
				newModule
						.edit(
								oldModule.getMaxExerciseSize(),
								oldModule.getName(),
								oldModule
										.isPlanningEnabled());
				for (final IExercise newExercise : newModule.getExercises()) {
					for (final IActivity newActivity : newExercise
							.getActivities()) {
						final IActivity oldActivity = (IActivity) newToOldDatabaseMap
								.get(newActivity);
						editActivity(newActivity, oldActivity);
					}
				}
				for (final ITutorial newTutorial : newModule.getTutorials()) {
					for (final IActivity newActivity : newTutorial
							.getActivities()) {
						final IActivity oldActivity = (IActivity) newToOldDatabaseMap
								.get(newActivity);
						editActivity(newActivity, oldActivity);
					}
				}
				for (final IActivity newActivity : newModule.getLecture()
						.getActivities()) {
					final IActivity oldActivity = (IActivity) newToOldDatabaseMap
							.get(newActivity);
					editActivity(newActivity, oldActivity);
				}
			}
		}

		private void editSSK() {
			// Only the CSCs copied by copySSK exist at this point, so each one has an entry in
			// newToOldDatabaseMap.
			for (final ICSC newCsc : newProject.getCSC()) {
				final ICSC oldCsc = (ICSC) newToOldDatabaseMap.get(newCsc);
				final ArrayList<IModule> moduleList = new ArrayList<IModule>();
				for (final IModule oldModule : oldCsc
						.getMandatoryCSCPreferences().getModules()) {
					final IModule newModule = (IModule) oldToNewDatabaseMap
							.get(oldModule);
					// Throwing here aborts the import through runImport's catch, which wraps the
					// exception and still ends the transaction.
					if (newModule == null) {
						throw (new RuntimeException(
								"Kann neues Module nicht finden"));
					}
					moduleList.add(newModule);
				}

				// The minimum block size is capped at the copied member count, while the maximum
				// is kept from the source.
				newCsc.getMandatoryCSCPreferences().edit(
						Math.min(newCsc.getMembers(), oldCsc
								.getMandatoryCSCPreferences().getBlockSizeMin()),
						oldCsc.getMandatoryCSCPreferences().getBlockSizeMax(),
						moduleList);

				for (final IOptionalCSCPreferences oldOptional : oldCsc
						.getOptionalCSCPreferences()) {
					// Optional preferences are created for the translated modules without further
					// edits.
					base.createOptionalCSCPreferences(newCsc, (IModule) oldToNewDatabaseMap
							.get(oldOptional.getModule()));
				}

			}
		}

		private Collection<? extends IResource> fromResourcesCollection(
				final Collection<? extends IResource> resources) {
			// Built once from the new project's resources; a name with no match adds null to the
			// result set.
			if (resourceMap == null) {
				resourceMap = new HashMap<String, IResource>();
				for (final IResource r : newProject.getResources()) {
					resourceMap.put(r.getName(), r);
				}
			}
			final HashSet<IResource> erg = new HashSet<IResource>();
			for (final IResource resource : resources) {
				erg.add(resourceMap.get(resource.getName()));
			}
			return erg;
		}

		private IRoom fromRoom(IRoom roomLocked) {
			if (roomLocked == null) {
				return null;
			}
			// Rooms are matched by name; a null locked room stays null.
			if (roomNameMap == null) {
				roomNameMap = new HashMap<String, IRoom>();
				for (IRoom room : newProject.getRooms()) {
					roomNameMap.put(room.getName(), room);
				}
			}
			return roomNameMap.get(roomLocked.getName());
		}

		private Collection<? extends IRoom> fromRoomCollection(
				Collection<? extends IRoom> roomsDesired) {
			HashSet<IRoom> erg = new HashSet<IRoom>();
			for (final IRoom iRoom : roomsDesired) {
				erg.add(fromRoom(iRoom));
			}
			return erg;
		}


		private Collection<? extends ITeacher> fromTeacherCollection(
				Collection<? extends ITeacher> teachers) {
			if (teacherNameMap == null) {
				teacherNameMap = new HashMap<String, ITeacher>();
				for (final ITeacher teacher : newProject.getTeachers()) {
					teacherNameMap.put(teacher.getName(), teacher);
				}
			}
			final HashSet<ITeacher> erg = new HashSet<ITeacher>();
			for (final ITeacher teacher : teachers) {
				erg.add(teacherNameMap.get(teacher.getName()));
			}
			return erg;
		}

		private ITimeslot fromTimeslot(ITimeslot timeslot) {
			if (timeslot == null) {
				return null;
			}
			// Point(day, hour) is the key because Point compares by coordinates, so an old and a
			// new slot with the same day and hour match.
			if (timeslotMap == null) {
				timeslotMap = new HashMap<Point, ITimeslot>();
				for (final ITimeslot newTimeslot : newProject.getTimeslots()) {
					timeslotMap.put(new Point(newTimeslot.getDay(), newTimeslot
							.getHour()), newTimeslot);
				}
			}
			return timeslotMap.get(new Point(timeslot.getDay(), timeslot
					.getHour()));
		}

		private Collection<? extends ITimeslot> fromTimeslotCollection(
				final Collection<? extends ITimeslot> originalTimeslots) {
			// Returned as a set, so duplicate or unmatched slots collapse into single entries.
			final HashSet<ITimeslot> erg = new HashSet<ITimeslot>();
			for (final ITimeslot timeslot : originalTimeslots) {
				erg.add(fromTimeslot(timeslot));
			}
			return erg;
		}

		/**
		 * Looks up a module of the new project by its name
		 * 
		 * @param moduleName
		 * @return the module with the given name
		 */
		private IModule getIModuleFromName(final String moduleName) {
			// The cache is built on first use, which happens in convertCSVtoPerson after
			// copyModules, so it holds every copied module; with duplicate names the later module
			// wins.
			if (moduleMap == null) {
				moduleMap = new HashMap<String, IModule>();
				final Collection<? extends IModule> allModules = newProject
						.getModules();
				for (final IModule module : allModules) {
					moduleMap.put(module.getName(), module);
				}
			}
			if (moduleMap.containsKey(moduleName)) {
				return moduleMap.get(moduleName);
			} else {
				throw new RuntimeException("Kein Modul mit dem Namen gefunden: "
						+ moduleName);
			}
		}

		private void newProject(final IProject originalProject) {

			// Order matters: timeslots come before rooms and teachers so their slot lookups
			// succeed, modules come before CSCs so editSSK can map module references, and the edit
			// passes run last.
			base.createTimetable(newProject, "Neu");
			createTimeslots(originalProject);
			copyModules(originalProject);

			createResourcesAndRoom(originalProject);

			createTeacher(originalProject);

			copySSK(originalProject);

			editSSK();
			editModules();
		}
	}
}
