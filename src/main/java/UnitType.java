public class UnitType
{
	// type id
	public byte type;
	
	// soldiers in the unit
	public int soldiers;
	
	// gold paid for 100 soldiers, and refunded when they are dismissed
	public byte goldCost;
	
	// food paid for 100 soldiers, and refunded when they are dismissed
	public byte foodCost;
	
	// base attack
	public byte attack;
	
	// base defense
	public byte defense;
	
	
	
	// constructor
	public UnitType( byte id, int soldiers )
	{
		type = id;
		this.soldiers = soldiers;
		
		// set defaults based on id
		switch ( id )
		{
			// only ids 20, 22 and 24 set stats, and other ids keep 0. The stats are bytes, so each
			// must stay within 127.
			case 20:
			{
				goldCost = 2;
				foodCost = 30;
				attack = 30;
				defense = 10;
				break;
			}
			
			case 22:
			{
				goldCost = 1;
				foodCost = 30;
				attack = 20;
				defense = 40;
				break;
			}
			
			case 24:
			{
				goldCost = 10;
				foodCost = 120;
				attack = 50;
				defense = 0;
				break;
			}
		}
	}
	
}
