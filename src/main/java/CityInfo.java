public class CityInfo
{
	// the id of the city on the map
	public byte id;
	
	// the name of the city described
	public String name;

	// faction identifier, essential for knowing whose city it is
	public byte faction;
	
	// x position on the map
	public short posX;
	
	// y position on the map
	public short posY;
	
	// the amount of population the city has
	public int population;
	
	// the gold amount the city has 
	public int gold;
	
	// the food amount at the city
	public int food;
	
	// the terrain of the city
	public byte terrain;
	
	// the amount of troops garrisoned at start
	public short troops;

	// morale of the initial soldiers	
	public short morale;
	
	// commerce, added to the gold each year
	public short garrison;
	
	// ids of the neighbouring cities
	public byte[] garrisonIds;
	
	// constructor
	public CityInfo( byte id, String name, byte faction, short posX, short posY, int pop, short troops, int gold, short morale, int food, short garrison, byte[] garrisonIds )
	{
		// values are stored unchecked, and garrisonIds keeps the caller's array, so later changes to
		// that array show here. The field widths limit ranges: troops and morale up to 32767, id
		// and faction up to 127.
		this.id = id;
		this.faction = faction;
		this.name = name;
		this.posX = posX;
		this.posY = posY;
		this.population = pop;
		this.gold = gold;
		this.food = food;
		this.garrison = garrison;
		this.troops = troops;
		this.morale = morale;
		this.garrisonIds = garrisonIds;
	}
	
}
