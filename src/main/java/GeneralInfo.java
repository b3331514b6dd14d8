public class GeneralInfo
{
	// the id of the general on the map
	public byte id;
	
	// the name of the general described
	public String name;
	
	// the strength of the general
	public byte strength;
	
	// the intelligence of the general
	public byte intelligence;
	
	// the faction the general serves, -1 for none
	public byte faction;
	
	// the id of the city the general is in
	public byte cityId;
	
	// the unit the general leads
	public UnitType unit;
	
	
	// constructor
	public GeneralInfo( byte id, String name, byte strength, byte intelligence, byte faction, byte cityId, UnitType unit )
	{
		// values are stored unchecked, and unit is kept by reference, so generals sharing a
		// UnitType share its stats.
		this.id = id;
		this.name = name;
		this.strength = strength;
		this.intelligence = intelligence;
		this.faction = faction;
		this.cityId = cityId;
		this.unit = unit;
	}
}
