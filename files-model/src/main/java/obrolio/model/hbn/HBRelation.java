package obrolio.model.hbn;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Table;

import org.hibernate.annotations.Any;
import org.hibernate.annotations.AnyMetaDef;

/**
 * A persisted relation to one target entity of any mapped class. The target's entity name and id
 * are stored, so one relation table serves every entity.
 */
@Entity
@Table(name = "hb_relation")
public class HBRelation {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Any(metaColumn = @Column(name = "target_type"))
	@AnyMetaDef(idType = "long", metaType = "string", metaValues = {})
	@JoinColumn(name = "target_id")
	private HBAbstractEntity target;

	public HBAbstractEntity getTarget() {
		return target;
	}

	public void setTarget(HBAbstractEntity target) {
		this.target = target;
	}
}
