public class GeneralInfo
{
	// the id of the general on the map
	public byte id;
	
	// the name of the general described
	public String name;
	
	// the rank of the general
	public byte rank;
	
	// the role of the general
	public byte role;
	
	// starting level
	public byte startLevel;
	
	// maximum level
	public byte maxLevel;
	
	// the type attributes
	public UnitType typeInfo;
	
	
	// constructor
	public GeneralInfo( byte id, String name, byte rank, byte role, byte startLevel, byte maxLevel, UnitType info )
	{
		// values are stored unchecked, and info is kept by reference, so generals sharing a
		// UnitType share its stats.
		this.id = id;
		this.name = name;
		this.rank = rank;
		this.role = role;
		this.startLevel = startLevel;
		this.maxLevel = maxLevel;
		typeInfo = info;
	}
}
