package vasl.counters;

/*****************************************************************************/
/** A Vehicle is a Unit whose state line names its own kind, so that a 
  * remote recreates it as a Vehicle.
  *
  */
public class Vehicle extends Unit {

/*****************************************************************************/
/** Constructor. Create a Vehicle of specified type.
  *
  * @param t Type of the new Vehicle, e.g. "blank;tk".
  */
public Vehicle(String t) { super(t); }

/*****************************************************************************/
/** @return A String description of the state of this Counter, in a 
	form suitable to be used as the argument of a 'change()' message. */
public String toString() {
  // Unit's fields in Unit's order; only the kind differs ("unit" is four characters).
  return "veh"+super.toString().substring(4);
}

}
