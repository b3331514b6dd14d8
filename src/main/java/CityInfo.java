public class CityInfo
{
	// the id of the city on the map
	public byte id;
	
	// the name of the city described
	public String name;

	// faction identifier, essential for knowing whose city it is
	public byte faction;
	
	// agriculture, added to the food when autumn begins
	public short agriculture;
	
	// x position on the map
	public short x;
	
	// the amount of population the city has
	public int population;
	
	// the gold amount the city has 
	public int gold;
	
	// the food amount at the city
	public int food;
	
	// the terrain of the city
	public byte terrain;
	
	// the orders the city gets each time its turn comes
	public short turns;

	// y position on the map
	public short y;
	
	// commerce, added to the gold each year
	public short commerce;
	
	// ids of the neighbouring cities
	public byte[] neighborIds;
	
	// constructor
	public CityInfo( byte id, String name, byte faction, short agriculture, short x, int pop, short turns, int gold, short y, int food, short commerce, byte[] neighborIds )
	{
		// values are stored unchecked, and neighborIds keeps the caller's array, so later changes to
		// that array show here. The field widths limit ranges: turns and y up to 32767, id
		// and faction up to 127.
		this.id = id;
		this.faction = faction;
		this.name = name;
		this.agriculture = agriculture;
		this.x = x;
		this.population = pop;
		this.gold = gold;
		this.food = food;
		this.commerce = commerce;
		this.turns = turns;
		this.y = y;
		this.neighborIds = neighborIds;
	}
	
}
